/*
 * Dispatches one-argument session operations by kind. Kind 0 builds a hole-punch probe and kind 1
 * schedules cache-directory work. Kind 2 looks up a parsed key, and any other kind handles a cache
 * record's key.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.CacheDirProbe
import cache.CacheDirTask
import app.cache2.TorrentCacheRecord
import handlers.DirJobRemoval
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import app.storage2.DeletionKind
import app.storage2.StorageBinding
import util.parseKey

class ActionRouter(
    val engine: TorrentSession,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (this.kind) {
            0 -> {
                val session = this.engine
                val hash = p1 as String
                val cacheRoot = session.cacheFileFor(hash)
                return HolePunchProbe(cacheRoot, session.diskCache::getFileBytes)
            }

            1 -> {
                val session = this.engine
                val binding = p1 as StorageBinding
                val cache = session.cacheManager
                val file = binding.state.pool.directory
                val holeBytes = cache.pendingPunchBytes[binding.state.reader]
                // A metadata-only deletion with no recorded hole bytes schedules no work and
                // returns Unit.
                if (binding.entry == DeletionKind.MetadataOnly && holeBytes == null) {
                    CompletableDeferred(false)
                } else {
                    val job = synchronized(cache.lock) {
                        // When the reservation update yields null, the method returns Unit without
                        // creating a job.
                        if (binding.state.header.runWithDeletion(binding, CacheDirProbe(cache, file)) == null) {
                            CompletableDeferred(false)
                            return Unit
                        }
                        // Work for the same directory is chained after the previous job.
                        val previous = cache.jobsByDir[file]
                        val started = cache.scope.async(
                            start = CoroutineStart.LAZY,
                            block = CacheDirTask(previous, cache, binding, holeBytes, file),
                        )
                        // The new job becomes the latest entry for this directory, so the next
                        // request for it is chained after this one.
                        cache.jobsByDir[file] = started
                        started
                    }
                    // The handler is attached and start() is called outside the lock. Kind 1
                    // always returns Unit.
                    job.invokeOnCompletion(DirJobRemoval(cache, file, job))
                    job.start()
                }
                return Unit
            }

            2 -> {
                val session = this.engine
                val b32 = p1 as String
                return session.lookup(parseKey(b32))
            }
        }
        // Any kind other than 0, 1 or 2 expects a TorrentCacheRecord.
        val record = p1 as TorrentCacheRecord
        val session = this.engine
        return session.handleRecord(record.key)
    }
}
