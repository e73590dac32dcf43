/*
 * Picks one of three housekeeping actions from a mode number given at construction.
 */
package app.cache2

/**
 * Cache housekeeping. Modes 0 and 1 run a cleanup pass with a reason label; any other mode evicts when the usable
 * space of the cache directory drops below 512 MiB.
 */
internal class CleanupTask(
    private val mode: Int,
    private val owner: CacheManager,
) {

  private var state: Int = 0

  suspend fun run() {
    when (mode) {
      0 -> CacheManager.runCleanup(owner, "Уборка по уходу в фон")
      1 -> CacheManager.runCleanup(owner, "Уборка на старте процесса")
      else -> {
        val freeSpace = StorageSpaceCalculator.usableSpaceOf(owner.cacheDir)
        // 512 MiB
        if (freeSpace < 536870912L) {
          CacheManager.evictIfNeeded(owner)
        }
      }
    }
  }
}
