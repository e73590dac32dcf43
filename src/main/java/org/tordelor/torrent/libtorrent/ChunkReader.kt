/*
 * Stands for the reader of file chunks for a stream. TorrentSession holds it only as a field type (a lateinit field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class ChunkReader
