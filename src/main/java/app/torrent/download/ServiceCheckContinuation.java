/*
 * Keeps the suspended state of TorrentDownloadService.estimateReclaimable so that it can be
 * resumed.
 */
package app.torrent.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.tordelor.torrent.service.TorrentDownloadService;

public final class ServiceCheckContinuation extends ContinuationImpl {
    public Object readDiskState;
    public int result;
    public final TorrentDownloadService service;

    public ServiceCheckContinuation(TorrentDownloadService torrentDownloadService, ContinuationImpl continuation) {
        super(continuation);
        this.service = torrentDownloadService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // readDiskState receives the resumed value and result is the state label; the label's sign
        // bit is set before estimateReclaimable is re-entered with this object.
        this.readDiskState = obj;
        this.result |= Integer.MIN_VALUE;
        return this.service.estimateReclaimableBytes$tordelor_tv(null, this);
    }
}
