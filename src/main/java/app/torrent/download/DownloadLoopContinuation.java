/*
 * Holds the suspended state of TorrentDownloadService.confirmPlacement between resumptions,
 * including the session and piece range it was working with.
 */
package app.torrent.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.tordelor.torrent.service.TorrentDownloadService;

import app.cache3.PieceRange;
import app.torrent2.TorrentSession;

public final class DownloadLoopContinuation extends ContinuationImpl {
    public TorrentSession session;
    public PieceRange sessionState;
    public Object readDiskState;
    public int result;
    public final TorrentDownloadService service;

    public DownloadLoopContinuation(TorrentDownloadService torrentDownloadService, ContinuationImpl continuation) {
        super(continuation);
        this.service = torrentDownloadService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the value the frame is resumed with, sets the sign bit of result to mark the
        // frame as resumed, and then re-enters confirmPlacement with null arguments and this
        // object as its continuation.
        this.readDiskState = obj;
        this.result |= Integer.MIN_VALUE;
        return this.service.confirmFile$tordelor_tv(null, null, null, this);
    }
}
