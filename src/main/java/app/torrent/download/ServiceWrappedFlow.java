/*
 * Wraps another flow so that each value the delegate emits goes to a DownloadStatusEmitter, which
 * also holds the downstream collector and this download's session, layout, network and throttle
 * settings. The constructor only captures those values, and nothing runs until collect. Each
 * collect builds a new emitter around the caller's collector, so no emitter instance is shared
 * between collections, and then collects the delegate into it.
 */
package app.torrent.download;

import android.net.Network;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

import app.cache3.FileLayout;
import app.cache3.PieceRange;
import app.download.DownloadTransfer;
import app.download.ThrottleState;
import app.torrent2.NetworkKindMonitor;
import app.torrent2.TorrentSession;

import org.tordelor.torrent.service.TorrentDownloadService;

public final class ServiceWrappedFlow implements Flow {
    public final Flow delegate;
    public final TorrentDownloadService service;
    public final TorrentSession session;
    public final FileLayout config;
    public final PieceRange state;
    public final boolean allowMetered;
    public final DownloadTransfer request;
    public final boolean useNetwork;
    public final NetworkKindMonitor downloadManager;
    public final long timeoutMs;
    public final StateFlow handle;
    public final Network network;
    public final String infoHash;
    public final ThrottleState options;
    public final long startTime;
    public final Long ownerId;

    /**
     * The two boolean flags and the two longs are positional and are passed to
     * DownloadStatusEmitter in this same order, so swapping them compiles but changes behaviour.
     */
    public ServiceWrappedFlow(StateFlow delegate, TorrentDownloadService torrentDownloadService, TorrentSession torrentSession, FileLayout fileLayout, PieceRange pieceRange, boolean allowMetered, DownloadTransfer downloadTransfer, boolean useNetwork, NetworkKindMonitor networkKindMonitor, long timeoutMs, StateFlow handle, Network network, String infoHash, ThrottleState throttleState, long startTime, Long ownerId) {
        this.delegate = delegate;
        this.service = torrentDownloadService;
        this.session = torrentSession;
        this.config = fileLayout;
        this.state = pieceRange;
        this.allowMetered = allowMetered;
        this.request = downloadTransfer;
        this.useNetwork = useNetwork;
        this.downloadManager = networkKindMonitor;
        this.timeoutMs = timeoutMs;
        this.handle = handle;
        this.network = network;
        this.infoHash = infoHash;
        this.options = throttleState;
        this.startTime = startTime;
        this.ownerId = ownerId;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object collect = this.delegate.collect(new DownloadStatusEmitter(collector, this.service, this.session, this.config, this.state, this.allowMetered, this.request, this.useNetwork, this.downloadManager, this.timeoutMs, this.handle, this.network, this.infoHash, this.options, this.startTime, this.ownerId), continuation);
        // A suspended delegate collection is passed up as COROUTINE_SUSPENDED so the caller
        // suspends too; a finished one is reported as Unit, whatever the delegate returned.
        if (collect == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return collect;
        }
        return Unit.INSTANCE;
    }
}
