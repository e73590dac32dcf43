/*
 * Stores one entry under a byte limit clamped at zero, then waits for the manager to go idle. It
 * records a stalled claim when the idle result equals the given entry set.
 */
package app.cache2

internal class CacheBudgetJob(private val manager: CacheManager, private val limitBytes: Long, private val key: String, private val value: Long, private val entrySet: Set<Any?>, private val generation: Long, private val token: Long) {
    suspend fun run() {
        manager.storeEntries(null, maxOf(0, limitBytes), mapOf(key to value), maxOf(0, limitBytes))
        val result = manager.awaitIdle()
        val claim = if (result == entrySet) StalledClaim(entrySet, generation) else null
        // The claim is written only while the active token still equals this job's token.
        if (manager.activeToken.get() == token) manager.stalledClaim = claim
    }
}
