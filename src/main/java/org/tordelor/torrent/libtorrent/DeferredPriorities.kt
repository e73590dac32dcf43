/*
 * Priority changes held back while a deferred window is open. Changes to pieces inside the
 * window are stored here; a change to anything but Ignore marks the store dirty.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PieceRange

class DeferredPriorities(
    val window: PieceRange,
) {
    val priorities: MutableMap<Int, BucketKind> = LinkedHashMap()
    var dirty: Boolean = false
}
