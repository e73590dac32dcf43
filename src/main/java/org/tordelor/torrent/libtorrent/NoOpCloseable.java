/*
 * AutoCloseable whose close does nothing, so closing it any number of times has no effect.
 */
package org.tordelor.torrent.libtorrent;

public final class NoOpCloseable implements AutoCloseable {
    @Override // java.lang.AutoCloseable
    public final void close() {
    }
}
