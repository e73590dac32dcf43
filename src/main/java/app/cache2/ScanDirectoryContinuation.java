/*
 * State of a suspended CacheManager.scanDirectory call, keeping the manager, a TorrentHandle, a
 * List, a MutexHandle and a File in L$0 to L$4. Resumption stores the result, sets label's sign
 * bit and re-enters scanDirectory.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;
import java.io.File;
import java.util.List;

public final class ScanDirectoryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public TorrentHandle L$1;
    public List L$2;
    public Mutex L$3;
    public File L$4;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public ScanDirectoryContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.scanDirectory(null, null, this);
    }
}
