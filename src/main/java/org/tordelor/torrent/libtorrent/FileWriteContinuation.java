/*
 * Continuation for TorrentSession.writeFile: invokeSuspend stores the result, sets the top bit of
 * label, and re-enters writeFile with three nulls and this object. A
 * TorrentPlacementUnconfirmedException thrown by writeFile propagates out of invokeSuspend.
 */
package org.tordelor.torrent.libtorrent;

import app.torrent2.TorrentStreamRequest;
import java.io.File;

public final class FileWriteContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession L$0;
    public TorrentStreamRequest L$1;
    public File L$2;
    public int label;
    public Object result;
    public final TorrentSession this$0;

    public FileWriteContinuation(final TorrentSession torrentSession, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSession;
    }

    @Override
    public final Object invokeSuspend(final Object result) throws TorrentPlacementUnconfirmedException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.writeFile(null, null, null, this);
    }
}
