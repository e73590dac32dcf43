/*
 * Stands for the stream buffer's state. TorrentSession holds it only as a field type (a nullable field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class BufferState
