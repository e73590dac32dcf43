/*
 * Piece filter used as a Function1. When deferLastPieceDownload is false, every piece passes;
 * otherwise only pieces in state.wanted do. For example, with deferral on and wanted {4, 5}, piece
 * 4 yields true and piece 9 yields false.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.jvm.functions.Function1;

public final class SetMembershipPredicate2
implements Function1 {
    public final boolean deferLastPieceDownload;
    public final PieceScheduler state;

    public SetMembershipPredicate2(boolean deferLastPieceDownload, PieceScheduler state) {
        this.deferLastPieceDownload = deferLastPieceDownload;
        this.state = state;
    }

    @Override
    public final Object invoke(Object it) {
        Integer piece = (Integer) it;
        return !this.deferLastPieceDownload || this.state.getWanted().contains(piece);
    }
}
