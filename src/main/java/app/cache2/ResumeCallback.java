/*
 * One-argument callback whose behavior depends on $r8$classId. Id 0 clears the owner's running
 * flag whatever Throwable it receives. Any other id tests a TorrentCacheRecord.
 */
package app.cache2;

public final class ResumeCallback implements kotlin.jvm.functions.Function1 {
    public final int $r8$classId;
    public final CacheManager owner;

    public ResumeCallback(CacheManager owner, int id) {
        this.$r8$classId = id;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.$r8$classId) {
            case 0:
                Throwable it = (Throwable) obj;
                this.owner.running.set(false);
                return kotlin.Unit.INSTANCE;
            default:
                TorrentCacheRecord record = (TorrentCacheRecord) obj;
                // Returns true when the record is pending deletion; only if it is not does it ask
                // the registry whether the hash is still in use.
                return Boolean.valueOf(record.getPendingDelete() || this.owner.getTorrentRegistry().isActive(record.getInfoHash()));
        }
    }
}
