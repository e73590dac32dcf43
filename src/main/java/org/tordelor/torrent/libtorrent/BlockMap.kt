/*
 * Stands for the map of blocks held for a torrent's pieces. TorrentSession holds it only as a field type (a lateinit field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class BlockMap
