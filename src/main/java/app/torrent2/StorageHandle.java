/*
 * Storage handle contract covering position, read-ahead, flushing, pausing and closing.
 */
package app.torrent2;

public interface StorageHandle {
    long getPosition();
    void close();
    long readAhead(long bytes);
    void release();
    void flush();
    void pause();
    void resume();
}
