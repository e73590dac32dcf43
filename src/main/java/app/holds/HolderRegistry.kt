/*
 * The registry of a stream session's holders: entries by key (claimed, playing), a version bumped on each change, the holder count (-1 once closed, which takes no more holders), the count of all acquisitions and the number of sessions sharing it.
 */
package app.holds

import java.util.concurrent.atomic.AtomicInteger

class HolderRegistry {
    val entries = HashMap<Any, Entry>()
    var version: Long = 0L
    val count = AtomicInteger(0)
    val active = AtomicInteger(0)
    val sessions = AtomicInteger(0)
    /** Every holder ever acquired; never decremented. */
    val total = AtomicInteger(0)

    class Entry {
        var claimed: Boolean = false
        var playing: Boolean = false
    }
}
