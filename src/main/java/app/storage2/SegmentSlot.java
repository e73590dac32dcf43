/*
 * Immutable holder that ties a DirectoryCache and a DirectoryEntry to a byte offset, with no
 * behavior of its own.
 */
package app.storage2;

/** A directory cache paired with a directory entry and a byte offset. */
public final class SegmentSlot {
    public final DirectoryCache header;
    public final DirectoryEntry pool;
    /**
     * The constructor applies no range check to this value.
     */
    public final long offset;

    public SegmentSlot(DirectoryCache header, DirectoryEntry pool, long offset) {
        this.header = header;
        this.pool = pool;
        this.offset = offset;
    }
}
