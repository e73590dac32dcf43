/*
 * Mutable holder pairing a torrent name with its total size.
 */
package org.tordelor.torrent.libtorrent;

public final class TorrentSummary {
    public String name;
    public long totalSize;
}
