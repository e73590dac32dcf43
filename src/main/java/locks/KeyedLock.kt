/*
 * One lock over a table that maps each key to the token of the entry currently holding it. Work
 * for a cache entry runs under the lock only while its token is still the one mapped to its key
 * (OneArgLambda), so an entry that has been replaced does nothing.
 */
package locks

class KeyedLock {
    val lock: Any = Any()

    /** The current token of each key. */
    val entries: HashMap<Any?, Any?> = HashMap()

    /** Makes [token] the current one for [key]. */
    fun hold(key: Any?, token: Any?) {
        synchronized(lock) { entries[key] = token }
    }
}
