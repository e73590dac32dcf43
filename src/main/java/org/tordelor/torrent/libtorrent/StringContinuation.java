/*
 * Continuation for the static TorrentSession.readText: invokeSuspend saves the resumed result,
 * sets the top bit of label, and calls readText with the owning session, null, and this object.
 */
package org.tordelor.torrent.libtorrent;

public final class StringContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession L$0;
    public TextRequest L$1;
    public String L$2;
    public Object L$3;
    public int label;
    public Object result;
    public final TorrentSession this$0;

    public StringContinuation(final TorrentSession torrentSession, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSession;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TorrentSession.readText(this.this$0, null, this);
    }
}
