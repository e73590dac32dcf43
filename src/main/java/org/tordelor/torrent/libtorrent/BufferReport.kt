/*
 * Stands for the last buffer report a session published. TorrentSession holds it only as a field type (a volatile lateinit field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class BufferReport
