/*
 * Continuation for ListSource.scan that holds a list, a ProgressWatchdog and a set besides label.
 * invokeSuspend saves the result, sets the top bit of label, and re-enters scan with two nulls and
 * this object.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.ProgressWatchdog;
import java.util.List;
import java.util.Set;

public final class ScanContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ListSource L$0;
    public List L$1;
    public ProgressWatchdog L$2;
    public Set L$3;
    public int label;
    public Object result;
    public final ListSource this$0;

    public ScanContinuation(final ListSource listSource, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = listSource;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.scan(null, null, this);
    }
}
