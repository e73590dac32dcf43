/*
 * Immutable tally of blocks with finished, writing and requested counts, compared by value over
 * all four fields.
 */
package org.tordelor.torrent.libtorrent;

import app.util.IntHashUtils;
import text.FormatUtil;

public final class QueuedBlocks {
    public final int blocks;
    public final int finished;
    public final int requested;
    public final int writing;

    /**
     * Arguments are blocks, finished, writing, requested, in a different order from the field
     * declarations. Swapping writing and requested still compiles, since both are int.
     */
    public QueuedBlocks(int blocks, int finished, int writing, int requested) {
        this.blocks = blocks;
        this.finished = finished;
        this.writing = writing;
        this.requested = requested;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QueuedBlocks)) {
            return false;
        }
        QueuedBlocks queuedBlocks = (QueuedBlocks) obj;
        if (this.blocks != queuedBlocks.blocks) {
            return false;
        }
        if (this.finished != queuedBlocks.finished) {
            return false;
        }
        if (this.writing != queuedBlocks.writing) {
            return false;
        }
        return this.requested == queuedBlocks.requested;
    }

    public final int hashCode() {
        // Folds blocks, finished and writing through IntHashUtils.mixInt with factor 31, then adds
        // the hash of requested.
        return Integer.hashCode(this.requested) + IntHashUtils.mixInt(this.writing, IntHashUtils.mixInt(this.finished, Integer.hashCode(this.blocks) * 31, 31), 31);
    }

    public final String toString() {
        // Labels the output Queued rather than QueuedBlocks.
        return FormatUtil.startWithTwoInts(this.blocks, this.finished, "Queued(blocks=", ", finished=", ", writing=").append(this.writing).append(", requested=").append(this.requested).append(")").toString();
    }
}
