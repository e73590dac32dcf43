/*
 * State of a suspended reserveSpace call. Because reserveSpace is static on CacheManager,
 * resumption passes the owning manager explicitly, along with null arguments and itself, after
 * storing the result and setting label's sign bit.
 */
package app.cache2;

public final class ReserveContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public String L$1;
    public Object L$2;
    public TorrentHandle L$3;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public ReserveContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return CacheManager.reserveSpace(this.this$0, null, null, null, this);
    }
}
