/*
 * Maps a position and a piece to a PieceDeadline that grows linearly as position times step plus
 * start; for example, start 100 and step 50 give 100, 150 and 200 for positions 0, 1 and 2.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.PieceDeadline;
import kotlin.jvm.functions.Function2;

public final class LinearIndexMapper implements Function2<Integer, Integer, PieceDeadline> {
    public final int $deadlineStep;
    public final int $deadlineStart;

    public LinearIndexMapper(final int start, final int step) {
        this.$deadlineStart = start;
        this.$deadlineStep = step;
    }

    @Override
    public final PieceDeadline invoke(final Integer position, final Integer piece) {
        return new PieceDeadline(piece, (position * this.$deadlineStep) + this.$deadlineStart);
    }
}
