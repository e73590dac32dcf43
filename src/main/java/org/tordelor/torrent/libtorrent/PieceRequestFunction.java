/*
 * A two-argument function that works out a piece window layout. It turns two Long arguments,
 * cached bytes and network rate, into a call to MediaUtils.computeWindowLayout. The call also uses
 * the fixed start time, file layout, offset, length, deadline and priority captured at
 * construction, and the controller's current first piece. PieceFilterPredicate calls it once for
 * each candidate piece.
 */
package org.tordelor.torrent.libtorrent;

import app.actions.LazyListContent;
import app.cache3.FileLayout;
import app.content.WindowLayouts;
import java.util.HashSet;
import java.util.Set;

public final class PieceRequestFunction implements kotlin.jvm.functions.Function2 {
    public final PieceWindowController config;
    public final Long deadline;
    public final Set done;
    public final long length;
    public final kotlin.ranges.IntRange limit;
    public final long offset;
    public final FileLayout pieces;
    public final Set settings;
    public final PieceBitfield peers;
    public final int priority;
    public final HashSet seen;
    public final long startMs;
    public final Set wanted;

    public PieceRequestFunction(long startMs, FileLayout pieces, long offset, long length, Long deadline, int priority, PieceWindowController config, Set settings, PieceBitfield peers, kotlin.ranges.IntRange limit, HashSet seen, Set wanted, Set done) {
        this.startMs = startMs;
        this.pieces = pieces;
        this.offset = offset;
        this.length = length;
        this.deadline = deadline;
        this.priority = priority;
        this.config = config;
        this.settings = settings;
        this.peers = peers;
        this.limit = limit;
        this.seen = seen;
        this.wanted = wanted;
        this.done = done;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Both arguments must be non-null Longs. Unboxing null throws NullPointerException, and
        // any other type throws ClassCastException.
        long cachedBytes = (Long) first;
        long networkBps = (Long) second;
        // A new content object is built on every call, but it is given the same set instances that
        // this function holds, not copies of them.
        LazyListContent content =
                new LazyListContent(this.settings, this.peers, this.limit, this.seen, this.wanted, this.done);
        // firstPiece is read on every call instead of being captured in the constructor, so a
        // change on the controller shows up in the next call.
        int firstPiece = this.config.firstPiece;
        // The rate argument comes first here and the cached-byte count comes sixth, so this order
        // must match computeWindowLayout's parameters.
        return WindowLayouts.computeWindowLayout(
                networkBps, this.startMs, this.pieces, this.offset, this.length, cachedBytes, this.deadline, this.priority,
                (kotlin.jvm.functions.Function1) content, firstPiece);
    }
}
