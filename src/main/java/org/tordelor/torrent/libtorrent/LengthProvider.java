package org.tordelor.torrent.libtorrent;

/**
 * Single-method interface for any object that can report its length as a long.
 */
public interface LengthProvider {
    long length();
}
