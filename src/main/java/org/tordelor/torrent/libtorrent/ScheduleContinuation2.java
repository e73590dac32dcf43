/*
 * Resumption record for TorrentSession.schedule, with untyped slots, an Iterator slot and a found
 * flag kept beside the fixed owner. invokeSuspend saves the result, sets label's sign bit and
 * calls schedule with itself first, followed by null, null and false.
 */
package org.tordelor.torrent.libtorrent;

import java.util.Iterator;

public final class ScheduleContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object peer;
    public Object pieces;
    public Object entry;
    public Object item;
    public Object next;
    public Object candidate;
    public Object best;
    public Object previous;
    public Object last;
    public Iterator iterator;
    public boolean found;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public ScheduleContinuation2(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.schedule(this, null, null, false);
    }
}
