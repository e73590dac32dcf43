/*
 * Where a disk-cache claim stands: still being made, or refused because no closed segment is left
 * to claim. DiskCacheLimit carries it; the refresh planner waits on Claiming and the cache-limit
 * prompt picks its headline by NoClosed.
 */
package app.torrent2

enum class ClaimState {
    Claiming,
    NoClosed,
}
