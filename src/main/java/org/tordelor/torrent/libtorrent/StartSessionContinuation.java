/*
 * Continuation for LibTorrentSession.startSession: invokeSuspend keeps the resumed result, ORs
 * Integer.MIN_VALUE into label, and calls startSession again with this object as its only
 * argument.
 */
package org.tordelor.torrent.libtorrent;

import kotlinx.coroutines.sync.Mutex;

public final class StartSessionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public LibTorrentSession L$0;
    public Mutex L$1;
    public int label;
    public Object result;
    public final LibTorrentSession this$0;

    public StartSessionContinuation(final LibTorrentSession libTorrentSession, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = libTorrentSession;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.ensureStarted(this);
    }
}
