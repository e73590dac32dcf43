/*
 * Carries the suspended frame of DownloadStatusEmitter.emit: the label, the value it was resumed
 * with, and the locals that emit needs after each suspension.
 */
package app.torrent.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

import app.cache3.DiskState;
import app.cache3.PieceRange;
import app.torrent2.TorrentStatus;

public final class ServiceStartContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    // Locals of emit kept across its suspension points.
    public DownloadStatusEmitter startUnit;
    public FlowCollector flowCollector;
    public TorrentStatus session;
    public DiskState state;
    public PieceRange handle;
    public long savedLong;
    public boolean savedFirstFlag;
    public boolean savedSecondFlag;
    public int savedInt;
    /**
     * The emitter whose emit is called again on resume; it is fixed at construction, unlike the
     * saved locals above.
     */
    public final DownloadStatusEmitter outer;

    public ServiceStartContinuation(DownloadStatusEmitter downloadStatusEmitter, Continuation continuation) {
        super(continuation);
        this.outer = downloadStatusEmitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the resumed value, sets the label's sign bit, and calls emit again with a null
        // value and this frame, so emit picks up from the saved label.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.outer.emit(null, this);
    }
}
