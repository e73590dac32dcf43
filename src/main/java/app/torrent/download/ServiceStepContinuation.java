/*
 * Keeps the suspended state of TorrentDownloadService.readDiskState so that it can be resumed.
 */
package app.torrent.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.tordelor.torrent.service.TorrentDownloadService;

public final class ServiceStepContinuation extends ContinuationImpl {
    public Object readDiskState;
    public int result;
    public final TorrentDownloadService service;

    public ServiceStepContinuation(TorrentDownloadService torrentDownloadService, ContinuationImpl continuation) {
        super(continuation);
        this.service = torrentDownloadService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Here readDiskState receives the resumed value and result is the state label; the label's
        // sign bit is set before readDiskState is re-entered with this object.
        this.readDiskState = obj;
        this.result |= Integer.MIN_VALUE;
        return this.service.readDiskState$tordelor_tv(null, this);
    }
}
