/*
 * Holds the cache manager's mutex while it loads all cache rows, keys them by metadata key, and
 * walks the registry's filtered path entries. Each path is matched to a row through its activation
 * key and compared with a fresh directory measurement. The mutex is released in every case, but
 * clearing the fields and eviction happen only when the loop finishes without throwing.
 */
package app.cache2

import app.data.TorrentCacheEntity as CacheRow
import kotlinx.coroutines.sync.Mutex

/**
 * Under the cache mutex, re-measures every cached torrent directory and updates the rows whose size on disk or
 * pending punch bytes changed; unchanged rows only get their timestamp refreshed.
 */
internal class MetadataRefreshTask(
    private val repository: CacheManager,
    private val timestamp: Long,
) {

  private var mutex: Mutex? = null
  private var owner: CacheManager? = null
  private var entryIterator: Iterator<Map.Entry<String, String>>? = null
  private var remoteRecords: Map<TorrentCacheKey, CacheRow>? = null
  private var savedTimestamp: Long = 0
  private var changed: Int = 0
  private var state: Int = 0

  suspend fun run() {
    val manager = repository
    val playedAt = timestamp

    val cacheMutex = manager.mutex
    mutex = cacheMutex
    owner = manager
    savedTimestamp = playedAt

    cacheMutex.lock()
    try {
      val snapshot = manager.loadCacheRows()
      // With duplicate metadata keys, associateBy keeps the last row, so earlier duplicates are
      // never compared.
      val remote = snapshot.associateBy { it.toMetadataKey() }
      remoteRecords = remote

      val it = manager.torrentRegistry.snapshotFiltered().paths.entries.iterator()
      entryIterator = it
      changed = 0
      while (it.hasNext()) {
        val entry = it.next()
        val key = entry.key
        val path = entry.value

        val registry = manager.torrentRegistry
        val dao = manager.cacheDao
        // A path whose activation key has no cached row is skipped, and no row is created for it.
        val remoteRec = remote[registry.getActivation(key)] ?: continue
        val diskSize = manager.storage.measureDirectorySize(path)
        val pendingMap1 = manager.pendingPunchBytes
        // A missing pending entry counts as 0, so a row storing 0 pending bytes compares equal to
        // it.
        val pendingBytes = pendingMap1[remoteRec.toMetadataKey()] ?: 0L

        if (diskSize != remoteRec.bytesOnDisk || pendingBytes != remoteRec.pendingPunchBytes) {
          val updated = remoteRec.copy(
              bytesOnDisk = diskSize,
              lastPlayedAtMs = playedAt,
              pendingPunchBytes = pendingBytes)
          dao.upsert(updated)
          // This is a flag, not a count, so ten changed rows still cause a single notification.
          changed = 1
        } else {
          dao.updateLastPlayed(remoteRec.infoHash, remoteRec.rootId, remoteRec.generation, playedAt)
        }
      }

      if (changed != 0) {
        manager.notifyCacheChanged()
      }
    } finally {
      // Unlocking in finally keeps a failing measurement or DAO write from leaving the mutex held.
      cacheMutex.unlock()
    }
    mutex = null
    owner = null
    entryIterator = null
    remoteRecords = null
    state = 6

    // Eviction runs only after the lock is released.
    CacheManager.evictIfNeeded(manager)
  }
}
