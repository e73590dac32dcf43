/*
 * Serves as a zero-argument callback whose behaviour depends on kind. Kind 0 passes the token in
 * source to the receiving service's stopIfCurrent and returns Unit. Every other kind returns a
 * Boolean built from the shared state in receiver and the session in source.
 */
package app.torrent.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.preparation.SharedState;
import org.tordelor.torrent.libtorrent.TorrentSession;
import app.torrent2.TorrentStatus;

import kotlinx.coroutines.CoroutineScope;

import org.tordelor.torrent.service.TorrentDownloadService;

public final class ServiceLambda implements Function0 {
    public final int kind;
    public final Object receiver;
    public final Object source;

    /**
     * The constructor takes receiver, kind, source in that order; receiver and source must match
     * the types that the chosen kind casts them to.
     */
    public ServiceLambda(Object obj, int kind, Object obj2) {
        this.kind = kind;
        this.receiver = obj;
        this.source = obj2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                TorrentDownloadService torrentDownloadService = (TorrentDownloadService) this.receiver;
                CoroutineScope sessionToken = (CoroutineScope) this.source;
                TorrentDownloadService.Companion torrentDownloadCompanion = TorrentDownloadService.Companion;
                torrentDownloadService.stopIfCurrent$tordelor_tv(sessionToken);
                return Unit.INSTANCE;
            default:
                SharedState sharedState = (SharedState) this.receiver;
                // True when the shared state is ready. Otherwise the session tracker's current
                // status is read, and a non-null recheck also gives true. While ready is set, the
                // tracker is never read.
                return Boolean.valueOf(sharedState.ready || ((TorrentStatus) ((TorrentSession) this.source).getStatus().getValue()).recheck != null);
        }
    }
}
