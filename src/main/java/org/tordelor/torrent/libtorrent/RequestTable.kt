/*
 * Holds insertion-ordered in-flight and waiting request maps and a ready flag per cell.
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.OwnerPurpose

class RequestTable(
    val cell: SegmentCell,
    val id: Long,
    val purpose: OwnerPurpose,
) {
    val inFlight = LinkedHashMap<Any?, Any?>()

    val waiting = LinkedHashMap<Any?, Any?>()

    var ready = false
}
