/*
 * One cell of a storage segment, named by its payload; RequestTable keeps requests per cell and a
 * TorrentSession names the payload when a segment release fails. A SegmentReleaseCell is the cell
 * of a segment being released, named by its range's payload.
 */
package org.tordelor.torrent.libtorrent

open class SegmentCell(val payload: Payload) {
    data class Payload(val name: String)
}
