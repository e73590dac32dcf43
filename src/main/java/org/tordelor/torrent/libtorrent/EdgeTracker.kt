/*
 * Stands for the tracker of the buffered edge of a stream. TorrentSession holds it only as a field type (a constructor field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class EdgeTracker
