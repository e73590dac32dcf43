/*
 * Snapshot of a download, holding the bytes received so far and the expected total, from which a
 * percentage is derived. Equality and hashing cover both counts.
 */
package app.update;

public final class InProgress implements DownloadProgress {
    public final long downloadedBytes;
    public final long totalBytes;

    public InProgress(long downloadedBytes, long totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Percentage of the download done, between 0 and 100; 0 while the total size is unknown.
     */
    public final int progressPercent() {
        // A zero or negative total counts as an unknown size, and this check also keeps the
        // division below from dividing by zero.
        if (this.totalBytes <= 0) {
            return 0;
        }
        // The multiplication happens in long before the cast. For example, 512 of 2048 bytes gives
        // 51200 / 2048 = 25 before the bounds 0 and 100 are applied.
        return p7.d_2.s((int) ((this.downloadedBytes * 100) / this.totalBytes), 0, 100);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InProgress)) {
            return false;
        }
        InProgress inProgress = (InProgress) obj;
        if (this.downloadedBytes != inProgress.downloadedBytes) {
            return false;
        }
        return this.totalBytes == inProgress.totalBytes;
    }

    @Override
    public final int hashCode() {
        int hash = Long.hashCode(this.downloadedBytes) * 31;
        return Long.hashCode(this.totalBytes) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = text.FormatUtil.startBuilder(this.downloadedBytes, "InProgress(downloadedBytes=", ", totalBytes=");
        return app.format.LambdaCache.finishWithLong(this.totalBytes, ")", builder);
    }
}
