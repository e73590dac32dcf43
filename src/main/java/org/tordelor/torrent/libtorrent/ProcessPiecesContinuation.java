/*
 * Resumption record for TorrentSession.processPieces that keeps a fixed back reference to its
 * session and public slots for a session, handle source, stream request, piece set, registration,
 * TorrentSession4, index and offset. Only owner is set at construction, and every other field
 * starts at its default. invokeSuspend saves the incoming result, sets the sign bit of label, then
 * calls processPieces again with four null arguments and itself as the continuation.
 */
package org.tordelor.torrent.libtorrent;

import app.torrent2.TorrentStreamRequest;
import java.util.Set;

public final class ProcessPiecesContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession state;
    public TorrentHandleSource peer;
    public TorrentStreamRequest piece;
    public Set pieces;
    public ManagerRegistration source;
    public TorrentSession torrent;
    public int index;
    public long offset;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public ProcessPiecesContinuation(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.processPieces(null, null, null, null, this);
    }
}
