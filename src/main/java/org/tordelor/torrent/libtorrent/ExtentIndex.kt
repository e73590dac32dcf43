/*
 * Stands for the index of on-disk file extents. TorrentSession holds it only as a field type (a constructor field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class ExtentIndex
