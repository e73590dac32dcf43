/*
 * Immutable record of one wait on a piece: the piece number, the cutByUs flag, the wait length in
 * milliseconds, a WaitOutcome and a window in microseconds. equals compares all five fields, and
 * it compares outcome by reference, which gives value equality when WaitOutcome constants are
 * singletons.
 */
package org.tordelor.torrent.libtorrent;

import hashing.HashUtil;

public final class Wait {
    public final int piece;
    public final boolean cutByUs;
    public final long waitedMs;
    public final WaitOutcome outcome;
    public final long windowUs;

    public Wait(int piece, boolean cutByUs, long waitedMs, WaitOutcome outcome, long windowUs) {
        this.outcome = outcome;
        this.piece = piece;
        this.cutByUs = cutByUs;
        this.waitedMs = waitedMs;
        this.windowUs = windowUs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Wait) {
            Wait wait = (Wait) obj;
            return this.piece == wait.piece && this.cutByUs == wait.cutByUs && this.waitedMs == wait.waitedMs && this.outcome == wait.outcome && this.windowUs == wait.windowUs;
        }
        return false;
    }

    /**
     * Folds piece, cutByUs, waitedMs, outcome and windowUs in that order, multiplying by 31
     * between steps through HashUtil. outcome.hashCode() is called directly, so a null outcome
     * throws here even though equals accepts it.
     */
    public final int hashCode() {
        return HashUtil.mixLong((this.outcome.hashCode() + HashUtil.mixLong(HashUtil.mixBoolean(Integer.hashCode(this.piece) * 31, 31, this.cutByUs), 31, this.waitedMs)) * 31, 31, this.windowUs);
    }

    public final String toString() {
        // The trailing rangeRequest=null is fixed text and comes from no field.
        return "Wait(piece=" + this.piece + ", cutByUs=" + this.cutByUs + ", waitedMs=" + this.waitedMs + ", outcome=" + this.outcome + ", windowUs=" + this.windowUs + ", rangeRequest=null)";
    }
}
