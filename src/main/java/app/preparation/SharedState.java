/*
 * Volatile fields make each single write visible across threads, though updates spanning several
 * fields are not atomic.
 */
package app.preparation;

import app.torrent2.TorrentSession;

public final class SharedState {
    public volatile TorrentSession error;
    public volatile String message;
    public volatile boolean closed;
    public volatile boolean ready;
}
