/*
 * What an eviction pass learned about its removals: Reached when the freed space showed up on the
 * volume, NotReached when it did not, NotChecked (with its reason) when it could not be measured.
 * EvictionJob keeps the last sixteen in the cache manager's history and latches playback on them.
 */
package app.cache3

internal sealed interface RemovalCheck

internal data object Reached : RemovalCheck

internal data object NotReached : RemovalCheck
