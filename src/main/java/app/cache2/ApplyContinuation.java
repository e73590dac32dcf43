/*
 * State of a suspended CacheManager.applyChanges call, keeping objects along with a
 * DownloadTargets in L$3 and a Lease in L$5. Resumption stores the result, sets label's sign bit
 * and re-enters applyChanges with null arguments and itself.
 */
package app.cache2;

import app.download.DownloadTargets;
import org.tordelor.torrent.libtorrent.Lease;

public final class ApplyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public DownloadTargets L$3;
    public Object L$4;
    public Lease L$5;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public ApplyContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.applyChanges(null, null, null, this);
    }
}
