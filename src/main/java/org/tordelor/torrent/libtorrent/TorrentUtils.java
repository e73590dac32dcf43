/*
 * Declares an empty final utility type with no fields or methods.
 */
package org.tordelor.torrent.libtorrent;

public final class TorrentUtils {
}
