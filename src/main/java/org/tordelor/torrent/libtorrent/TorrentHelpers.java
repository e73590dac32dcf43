/*
 * Declares an empty final helper type with no fields or methods.
 */
package org.tordelor.torrent.libtorrent;

public final class TorrentHelpers {
}
