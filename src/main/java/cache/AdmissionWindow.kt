/*
 * The admission window of the cache: the entry active now, whose registry slots the stream
 * session refreshes when its hole-punch credit changes.
 */
package cache

interface AdmissionWindow {
    val activeEntry: CacheEntry?

    /** The entries admitted into the window now. */
    val entries: List<CacheEntry>

    /** One line on the admitted entries at [nowMs], for the playback session's tick log. */
    fun coreSummary(nowMs: Long): String =
        "Admission window: entries=" + entries.size + " bytes=" + entries.sumOf { it.size } +
            " active=" + (activeEntry?.size ?: -1L) + " atMs=" + nowMs
}
