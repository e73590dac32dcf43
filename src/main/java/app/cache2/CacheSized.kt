/*
 * How much the torrent cache holds, as the settings screen's cache row reads it (CacheManager's
 * occupancy): not measured yet (IdleState), no cache folder at all, as before the first torrent
 * (CacheStateUnset), or the bytes the cache's files take (Bytes2). CacheStateMapper turns it,
 * with the budget, into the screen's CacheState. Bytes2 is Bytes2.java's class written here: a
 * Java class can't implement a Kotlin sealed interface, and the mapper's when needs this one sealed.
 */
package app.cache2

sealed interface CacheSized

data object IdleState : CacheSized

data object CacheStateUnset : CacheSized

/** Equal exactly when the values match; prints as "Bytes(value=…)". */
data class Bytes2(@JvmField val value: Long) : CacheSized {
    override fun toString(): String = "Bytes(value=$value)"
}
