/*
 * Stands for the watch on disk usage of a session. TorrentSession holds it only as a field type (a constructor field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class DiskWatch
