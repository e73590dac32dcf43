/*
 * The release status a stream session publishes: its cache status, how long the bytes ahead of
 * the reader last, how long the rest of the file needs at the current rate (null when unknown)
 * and whether space is short (a claim had to come first or bytes were still short).
 */
package engine

data class ReleaseStatus(
    val cache: CacheStatus,
    val runwayMs: Long,
    val neededMs: Long?,
    val short: Boolean,
)
