/*
 * Priority changes held back while a deferred window is open. Changes to pieces inside the
 * window are stored here; a change to anything but Ignore marks the store dirty.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind

class DeferredPriorities(
    val window: Window,
) {
    val priorities: MutableMap<Int, BucketKind> = LinkedHashMap()
    var dirty: Boolean = false

    /** Pieces first..last, both inclusive. */
    data class Window(val first: Int, val last: Int) {
        fun range(): IntRange = first..last
    }
}
