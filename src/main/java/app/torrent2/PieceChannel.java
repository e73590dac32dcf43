/*
 * Closeable channel that can sync and read bytes at a given offset into a buffer.
 */
package app.torrent2;

public interface PieceChannel extends AutoCloseable {
    void sync();
    int readInto(long offset, byte[] dst);
}
