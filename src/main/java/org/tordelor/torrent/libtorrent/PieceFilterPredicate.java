/*
 * Decides whether a candidate piece is acceptable given a list of wanted piece numbers. It maps
 * the piece to an index, asks the PieceRequestFunction for a BufferPlan, and accepts only when
 * that plan's window covers every wanted piece within the file's last piece. An empty wanted list
 * accepts any piece without computing a plan.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.BufferPlan;
import app.cache3.FileLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class PieceFilterPredicate implements kotlin.jvm.functions.Function1 {
    public final FileLayout config;
    public final ArrayList peers;
    public final PieceRequestFunction pieceProbe;
    public final long offset;
    public final PieceSelector toIndex;

    /**
     * Only the peers, pieceProbe, offset, toIndex and pieces arguments are stored. The config
     * field holds the FileLayout passed as pieces.
     */
    public PieceFilterPredicate(ArrayList peers, PieceWindowController config, PieceRequestFunction pieceProbe, long offset, PieceSelector toIndex, FileLayout pieces) {
        this.peers = peers;
        this.pieceProbe = pieceProbe;
        this.offset = offset;
        this.toIndex = toIndex;
        this.config = pieces;
    }

    @Override
    public final Object invoke(Object value) {
        long piece = (Long) value;
        ArrayList wantedPieces = this.peers;
        boolean accepted = true;
        if (!wantedPieces.isEmpty()) {
            Long offsetValue = Long.valueOf(this.offset);
            Long index = toIndex.select(piece);
            // The stored offset is passed as the function's first argument (its cached-byte
            // count), and the resolved index is passed as the second.
            Object planResult = this.pieceProbe.invoke(offsetValue, index);
            FileLayout fileLayout = this.config;
            BufferPlan plan = (BufferPlan) planResult;
            int lastPieceIndex = fileLayout.lastPieceIndex();
            // The piece is rejected when the plan is over budget ahead, cuts any pieces behind, or
            // starts keeping from a piece above the value e9.n_2.D0 gives for the list.
            if (plan.aheadOverBudget() || plan.behindCutPieces() != 0 || plan.keepFromPiece() > ((Number) kotlin.collections.CollectionsKt.maxOrThrow((Iterable<Integer>) wantedPieces)).intValue()) {
                accepted = false;
            } else {
                // The reachable limit is the window end plus the band, capped at the last piece.
                // For example, windowEnd 40, bandPieces 8 and lastPieceIndex 45 give 45.
                int windowLimit = Math.min(plan.windowEnd() + plan.bandPieces(), lastPieceIndex);
                Iterator iterator = wantedPieces.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                Object largest = iterator.next();
                while (iterator.hasNext()) {
                    Object candidate = iterator.next();
                    // The largest wanted piece is found by a linear scan, so the elements must be
                    // mutually Comparable Numbers.
                    if (((Comparable) largest).compareTo(candidate) < 0) {
                        largest = candidate;
                    }
                }
                // With a limit of 45, a largest wanted piece of 44 is accepted and 46 is rejected.
                if (windowLimit >= ((Number) largest).intValue()) {
                    accepted = true;
                } else {
                    accepted = false;
                }
            }
        }
        return Boolean.valueOf(accepted);
    }
}
