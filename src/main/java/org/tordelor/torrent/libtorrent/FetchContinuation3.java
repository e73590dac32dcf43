/*
 * Saved frame for the suspending PriorityUpdater.applyPriorities. Its fields keep that function's
 * locals across suspension: the libtorrent4j torrent_handle, a BucketKind, a PieceRange, a
 * Function0 sink, a key, a set of pieces, two int counters and a flag.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.BucketKind;
import app.cache3.PieceRange;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.Set;
import org.libtorrent4j.swig.torrent_handle;

public final class FetchContinuation3
extends ContinuationImpl {
    public PriorityUpdater context;
    public torrent_handle handle;
    public BucketKind source;
    public PieceRange request;
    public Function0 sink;
    public String key;
    public Set pieces;
    public int index;
    public int count;
    public boolean flag;
    public Object result;
    public int label;
    public final PriorityUpdater updater;

    public FetchContinuation3(PriorityUpdater updater, ContinuationImpl completion) {
        super(completion);
        this.updater = updater;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // This frame is passed as the last argument so applyPriorities can resume from the saved
        // label and fields.
        return this.updater.applyPriorities(null, 0, 0, null, false, null, null, this);
    }
}
