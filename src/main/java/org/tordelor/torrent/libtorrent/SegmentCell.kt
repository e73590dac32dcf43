/*
 * One cell of a storage segment, named by its payload; RequestTable keeps requests per cell and a
 * TorrentSession names the payload when a segment release fails.
 */
package org.tordelor.torrent.libtorrent

class SegmentCell(val payload: Payload) {
    data class Payload(val name: String)
}
