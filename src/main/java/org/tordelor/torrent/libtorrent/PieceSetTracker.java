/*
 * Tracks a fixed set of pieces across successive steps, sorting them into kept, forgotten,
 * completed and skipped sets and counting steps that go backwards. recordStep is the main update:
 * it reads the step's piece list, a PieceBitfield and a fitsInRam predicate, and only ever adds to
 * the sets. describeHandoff builds a one-line report that splits the set into pieces with data,
 * pieces fitsInRam accepts, and the rest. markDirty and isDirty expose a flag that this class only
 * ever sets.
 */
package org.tordelor.torrent.libtorrent;

import app.format.LambdaCache;
import text.FormatUtil;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class PieceSetTracker {
    /**
     * Shared empty companion instance, created once when the class loads.
     */
    public static final PieceSetCompanion Companion = new PieceSetCompanion();
    public boolean dirty;
    public int shrinkCount;
    public final AbstractSet pieces;
    public final HashSet kept;
    public final HashSet forgotten;
    public final HashSet completed;
    public final HashSet skipped;
    public int lastStep;

    public PieceSetTracker(AbstractSet pieces) {
        this.pieces = pieces;
        this.kept = new HashSet<>();
        this.forgotten = new HashSet<>();
        this.completed = new HashSet<>();
        this.skipped = new HashSet<>();
        // A lastStep of -1 means no step has been recorded yet, so the first recordStep call never
        // counts as a shrink.
        this.lastStep = -1;
    }

    /**
     * Reads only pieces and the arguments, never the tracker's own sets. For example, with pieces
     * {1, 2, 3, 4}, data for 1 and 2, list containing 2, and fitsInRam true only for 3, the report
     * shows adopted=4 ram=1 file=1 forgotten=2.
     */
    public final String describeHandoff(PieceBitfield bitfield, ArrayList list, ReceiverInvoker fitsInRam, Boolean fits, Long carry) {
        Object carryValue = carry;
        AbstractSet pieces = this.pieces;
        boolean empty = pieces.isEmpty();
        int fileCount = 0;
        int ramCount;
        if (empty) {
            ramCount = 0;
        } else {
            Iterator iterator = pieces.iterator();
            ramCount = 0;
            while (iterator.hasNext()) {
                int piece = ((Number) iterator.next()).intValue();
                // Short-circuiting means the count grows only when both earlier tests pass. A
                // count that wraps negative goes to FailureUtil.throwCountOverflow.
                if (bitfield.hasAnyPiece(piece) && !list.contains(piece) && ++ramCount < 0) {
                    kotlin.collections.CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        if (!pieces.isEmpty()) {
            Iterator iterator = pieces.iterator();
            while (iterator.hasNext()) {
                int piece = ((Number) iterator.next()).intValue();
                if (!bitfield.hasAnyPiece(piece) && (Boolean) fitsInRam.invoke(piece) && ++fileCount < 0) {
                    kotlin.collections.CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        int size = pieces.size();
        // forgotten is whatever is neither counted as ram nor as file, so the three numbers always
        // add up to size.
        int forgottenCount = pieces.size() - ramCount - fileCount;
        // fits prints as 1 for true, 0 for false and a dash for null; carry prints its value or a
        // dash when null.
        Object fitsValue = fits != null ? Integer.valueOf(fits.booleanValue() ? 1 : 0) : "-";
        Object pieceFileSizeBytes = carry == null ? "-" : carryValue;
        StringBuilder stringBuilder = FormatUtil.builderWithTwoInts(size, ramCount, "Piece handoff: result=kept reason=first-step adopted=", " ram=",
                " file=");
        LambdaCache.appendTwoInts(stringBuilder, fileCount, " forgotten=", forgottenCount, " fits=");
        return stringBuilder.append(fitsValue).append(" carry=").append(pieceFileSizeBytes).toString();
    }

    public final Set getPieces() {
        return this.pieces;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    /**
     * fitsInRam must return a Boolean, since its result is cast directly. Sets only grow here, and
     * HashSet ignores repeats, so calling again with the same step adds nothing new.
     */
    public final void recordStep(PieceBitfield bitfield, ArrayList list, int step, ReceiverInvoker fitsInRam) {
        // pieces of the list that this tracker follows
        ArrayList tracked = new ArrayList<>();
        int size = list.size();
        AbstractSet pieces = this.pieces;
        for (int index = 0; index < size; index++) {
            Object item = list.get(index);
            if (pieces.contains(((Number) item).intValue())) {
                tracked.add(item);
            }
        }
        int trackedSize = tracked.size();
        for (int index = 0; index < trackedSize; index++) {
            int piece = ((Number) tracked.get(index)).intValue();
            this.kept.add(piece);
            // Pieces beyond the current step also go to forgotten; with step 5 and tracked pieces
            // 3 and 7, both are kept and only 7 is forgotten.
            if (piece > step) {
                this.forgotten.add(piece);
            }
        }
        Iterator iterator = pieces.iterator();
        while (iterator.hasNext()) {
            int piece = ((Number) iterator.next()).intValue();
            // A piece the bitfield has seen goes to completed. An unseen piece reaches completed
            // only if it is partial and was skipped on an earlier call. Otherwise it is added to
            // skipped when it has no data and fitsInRam rejects it. For example, an unseen, empty,
            // non-fitting piece 9 is skipped, and if a later call finds it partial it is added to
            // completed while staying in skipped.
            if (!bitfield.seenPiece(piece)) {
                boolean partial = bitfield.isPartial(piece);
                HashSet skipped = this.skipped;
                if (!partial || !skipped.contains(piece)) {
                    if (!bitfield.hasAnyPiece(piece) && !(Boolean) fitsInRam.invoke(piece)) {
                        skipped.add(piece);
                    }
                    continue;
                }
            }
            this.completed.add(piece);
        }
        int lastStep = this.lastStep;
        // Counts only backward moves: steps 5, 8 and then 3 give a shrinkCount of 1.
        if (lastStep >= 0 && step < lastStep) {
            ++this.shrinkCount;
        }
        this.lastStep = step;
    }

    public final void markDirty() {
        this.dirty = true;
    }
}
