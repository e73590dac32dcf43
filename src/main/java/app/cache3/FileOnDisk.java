/*
 * A file's declared and allocated byte counts, compared and hashed as a value. No checks are made,
 * so negative values, or allocated above declared, are kept as given.
 */
package app.cache3;

import app.format.LambdaCache;
import text.FormatUtil;

public final class FileOnDisk {
    public final long declaredBytes;
    public final long allocatedBytes;

    public FileOnDisk(long declaredBytes, long allocatedBytes) {
        this.declaredBytes = declaredBytes;
        this.allocatedBytes = allocatedBytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FileOnDisk)) return false;
        FileOnDisk file = (FileOnDisk) other;
        if (this.declaredBytes != file.declaredBytes) return false;
        return this.allocatedBytes == file.allocatedBytes;
    }

    @Override
    public final int hashCode() {
        // Hash is declared times 31 plus allocated, so swapping the two values generally changes
        // it, in line with equals comparing each field by position.
        int hash = Long.hashCode(this.declaredBytes) * 31;
        return Long.hashCode(this.allocatedBytes) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = FormatUtil.startBuilder(this.declaredBytes, "FileOnDisk(declaredBytes=", ", allocatedBytes=");
        return LambdaCache.finishWithLong(this.allocatedBytes, ")", sb);
    }
}
