/*
 * Holds the spill store of a stream session's memory pool; its summary goes into the session's
 * memory log.
 */
package spill

interface SpillHolder {
    val store: Store

    interface Store {
        fun summary(): String
    }
}
