/*
 * State of a suspended CacheManager.replaceFile call. Besides the manager, it keeps a
 * TorrentHandle, two Files, two Leases, two AutoCloseables and a MutexHandle in L$1 to L$8, plus a
 * boolean in Z$0. Resumption stores the result, sets label's sign bit and re-enters replaceFile
 * with null, false and itself.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;
import java.io.File;
import org.tordelor.torrent.libtorrent.Lease;

public final class ReplaceFileContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public TorrentHandle L$1;
    public File L$2;
    public File L$3;
    public Lease L$4;
    public AutoCloseable L$5;
    public AutoCloseable L$6;
    public Lease L$7;
    public Mutex L$8;
    public boolean Z$0;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public ReplaceFileContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.replaceFile(null, false, this);
    }
}
