/*
 * State of a suspended CacheManager.exportCache call, keeping eight values in L$0 to L$7. Among
 * them are Strings, a TorrentHandle, a TorrentDescriptor, a MutexHandle and a second manager
 * reference. Resumption stores the result, sets label's sign bit and re-enters exportCache.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

public final class ExportContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public String L$1;
    public TorrentHandle L$2;
    public String L$3;
    public TorrentDescriptor L$4;
    public String L$5;
    public Mutex L$6;
    public CacheManager L$7;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public ExportContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.exportCache(null, null, false, null, this);
    }
}
