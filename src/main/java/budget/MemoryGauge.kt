/*
 * The process's memory as a CacheBudget checks a grant against it: refresh reads it anew, usage
 * is what the cache uses now, residentBytes what the process holds, limitBytes the ceiling a grant
 * must stay under, and pinned is set when a fixed limit was set, in which case only that limit
 * applies.
 */
package budget

interface MemoryGauge {
    val usage: Usage
    val residentBytes: Long
    val pinned: Long?

    fun refresh()

    fun limitBytes(): Long

    /** The cache's current use of memory. */
    interface Usage {
        fun bytes(): Long
    }
}
