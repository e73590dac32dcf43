/*
 * State of a suspended CacheManager.removeTorrent call, keeping two objects, a String, a
 * TorrentUsage and a Lock2 in L$0 to L$4, and a long in J$0. Resumption stores the result, sets
 * label's sign bit and re-enters removeTorrent.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

public final class RemoveContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public String L$2;
    public TorrentUsage L$3;
    public Mutex L$4;
    public long J$0;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public RemoveContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.removeTorrent(null, null, 0L, this);
    }
}
