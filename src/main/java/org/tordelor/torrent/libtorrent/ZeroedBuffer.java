/*
 * Holds one LazyValueProvider, built with the argument 2 and created fresh for each instance.
 */
package org.tordelor.torrent.libtorrent;

public final class ZeroedBuffer {
    public final MemoryOnlySupport buffer = new MemoryOnlySupport();
}
