/*
 * Contract for a single torrent session. It exposes the session's piece channel, storage, file
 * layout, stats and queue sizes. It accepts commands, listeners, bounds and limits, and it
 * controls transfers through pause, resume, seek and enable calls. Calls such as awaitReady,
 * announceTo, sendRequests, awaitPosition and handleMessage return Object and take a trailing
 * continuation-style argument, so they are driven from suspending code rather than called for a
 * plain value.
 */
package app.torrent2;

import java.io.Closeable;

import app.cache3.ConnectionInfo;
import app.cache3.FileLayout;
import app.cache3.PieceRange;
import app.cache3.QueueSizes;
import app.cache3.ReadResult;
import app.coroutine.SessionStats;
import app.download.DownloadSourceKey;
import app.download.TransferSession;
import app.preparation.SuspendingTask;
import app.storage2.TorrentPlacement;
import app.torrent.download.DownloadLoopContinuation;
import app.torrent.download.ServiceCheckContinuation;

/**
 * Extends Closeable, so a session can be held in try-with-resources and is released when closed.
 */
public interface TorrentSession extends Closeable {
    Long getBlockCursor();
    void setLabel(String label);
    void pauseTransfers();
    void resumeTransfers();
    PieceChannel getPieceChannel();
    Object awaitReady(kotlin.coroutines.Continuation continuation);
    Object announceTo(PieceRange range, DownloadLoopContinuation continuation);
    TorrentPlacement getPieceState();
    Object sendRequests(PieceRange range, kotlin.coroutines.Continuation continuation);
    ConnectionInfo getConnectionInfo();
    void accept(SessionCommand command);
    void prepare();
    Object requestPiece(SuspendingTask task);
    Object awaitPosition(long position, kotlin.coroutines.Continuation continuation);
    boolean isReady();
    void onReadResult(ReadResult result);
    void setBounds(long first, long second, long third);
    void setCounters(long first, long second, long third);
    void seek(long position);
    long getPosition();
    SessionStats getStats();
    QueueSizes getQueueSizes();
    Object runTask(SuspendingTask task);
    FileLayout getHeader();
    Long getLastActivity();
    void clearCache();
    String getName2();
    Object handleMessage(ServiceCheckContinuation continuation);
    void addListener(NextEpisodeRequest listener);
    void setLimit(long limit);
    void checkHealth();
    void setPaused(boolean paused);
    void refresh();
    Long getTimeout();
    boolean hasPiece(int i);
    boolean isStopped();
    DownloadSourceKey getConfig();
    void compact();
    long getSize();
    void reset();
    /**
     * Takes an r9.a_2 factory and hands back a StorageHandle, which has its own close and release
     * calls.
     */
    StorageHandle openStorage(kotlin.jvm.functions.Function0 factory);
    long getRemaining();
    void addPeer(PieceRange range);
    SessionOptions getOptions();
    void verify();
    PlaybackSession getSchedule();
    void setEnabled(boolean enabled);
    boolean isActive();
    TransferSession getEventSink();
}
