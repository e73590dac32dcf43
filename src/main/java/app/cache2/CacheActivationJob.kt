/*
 * Activates a cache entry for a save path. It resolves a storage id, settles the cache key against
 * any existing row, persists the activation metadata and marks the key active. It then measures
 * the directory and saves a fresh record.
 */
package app.cache2

import app.about.findCacheRow
import app.content.ensureNoPendingRequest
import java.util.UUID

internal class CacheActivationJob(private val owner: CacheManager, private val savePath: String, private val activationId: String, private val activation: ResourceCloser) {
    suspend fun run() {
        val createdAtMs = System.currentTimeMillis()
        val storageId = owner.resolvePath(savePath, activationId, activation.cacheStore)
        val existing = findCacheRow(owner, savePath, storageId)
        // Key precedence is the activation's own key, then the existing row's key, else a new key
        // with a random id.
        val desiredCacheKey = activation.cacheStore
            ?: existing?.cacheKey()
            ?: TorrentCacheKey(savePath, storageId, UUID.randomUUID().toString())
        // Throws IllegalStateException when an existing row holds a key other than the chosen one.
        check(existing == null || existing.cacheKey() == desiredCacheKey) { "stale cache activation" }
        activation.cacheStore = desiredCacheKey
        owner.metadataStore.store(savePath, activationId, activation)
        // The existing last-played time carries over, and a new key starts at 0.
        owner.activeKeys[desiredCacheKey] = existing?.lastPlayedAtMs ?: 0L
        ensureNoPendingRequest()
        val actualSizeBytes = owner.storageCalculator.measureDirectorySize(activationId)
        // Re-activation keeps the first added time from the existing row.
        val originalCreatedAtMs = existing?.addedAtMs ?: createdAtMs
        owner.saveRecord(
            TorrentCacheRecord(
                savePath,
                activationId,
                actualSizeBytes,
                createdAtMs,
                originalCreatedAtMs,
                false,
                0L,
                cacheKey = desiredCacheKey.rootId,
                cacheGeneration = desiredCacheKey.generation,
            ),
        )
    }
}
