/*
 * Stands for the disk store that holds a torrent's data. TorrentSession holds it only as a field type (a lateinit field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class DiskStore
