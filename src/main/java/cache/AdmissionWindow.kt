/*
 * The admission window of the cache: the lease of the entry active now, whose registry entry the
 * stream session refreshes when its hole-punch credit changes.
 */
package cache

interface AdmissionWindow {
    val activeEntry: AdvanceLease?

    /** The entries admitted into the window now. */
    val entries: List<CacheEntry>

    /** One line on the admitted entries at [nowMs], for the playback session's tick log. */
    fun coreSummary(nowMs: Long): String =
        "Admission window: entries=" + entries.size + " bytes=" + entries.sumOf { it.size } +
            " active=" + (activeEntry?.key ?: "-") + " atMs=" + nowMs
}
