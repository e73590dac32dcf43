/*
 * Holds the measured cache size in bytes and an optional byte budget for display.
 */
package app.cache.settings

data class CacheReadyState(
    val occupiedBytes: Long,
    val budgetBytes: Long?,
) : CacheState {
    override fun toString(): String =
        "Ready(occupiedBytes=" + occupiedBytes + ", budgetBytes=" + budgetBytes + ")"
}
