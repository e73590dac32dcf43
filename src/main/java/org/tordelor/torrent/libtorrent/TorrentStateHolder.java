/*
 * Declares an empty final type with no fields or methods.
 */
package org.tordelor.torrent.libtorrent;

public final class TorrentStateHolder {
}
