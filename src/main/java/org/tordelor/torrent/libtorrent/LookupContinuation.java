/*
 * Resumption record for the static TorrentSession4.lookup, with torrent and JobScope slots.
 * invokeSuspend saves the result, sets label's sign bit and calls lookup with the owner session,
 * two nulls and itself.
 */
package org.tordelor.torrent.libtorrent;

public final class LookupContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession torrent;
    public JobScope state;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public LookupContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TorrentSession.lookup(this.owner, null, null, this);
    }
}
