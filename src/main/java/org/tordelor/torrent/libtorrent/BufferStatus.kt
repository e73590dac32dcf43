/*
 * Stands for the stream buffer's status as last published. TorrentSession holds it only as a field type (a volatile nullable field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class BufferStatus
