/*
 * Keeps the suspended state of TorrentDownloadService.makeRoom so that it can be resumed.
 */
package app.torrent.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.tordelor.torrent.service.TorrentDownloadService;

public final class ServiceDelayContinuation extends ContinuationImpl {
    public Object readDiskState;
    public int result;
    public final TorrentDownloadService service;

    public ServiceDelayContinuation(TorrentDownloadService torrentDownloadService, ContinuationImpl continuation) {
        super(continuation);
        this.service = torrentDownloadService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // readDiskState receives the resumed value and result is the state label; the label's sign
        // bit is set before makeRoom is re-entered with null, 0L and this object.
        this.readDiskState = obj;
        this.result |= Integer.MIN_VALUE;
        return this.service.makeRoom$tordelor_tv(null, 0L, this);
    }
}
