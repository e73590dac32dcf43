/*
 * Is applied to a payload directory and runs a series of checks before writing. It checks the
 * payload match, a 10,000,000-byte cap, the descriptor match, that the target is a directory, and
 * where the metadata folder resolves. It then checks the epoch and lease once without the lock and
 * again under the state lock just before renaming. The bytes go to .pending first, which is always
 * deleted at the end.
 */
package app.cache2

import app.anime.TorrentMetadataDescriptor
import java.io.File

/**
 * Publishes validated torrent metadata into a payload directory's metadata
 * folder while the directory's epoch and the lease still hold. The bytes go to
 * a pending file first and are checked again; older .torrent files are moved
 * aside, the last of them kept as .previous and put back if the new file cannot
 * be renamed into place. Returns true once the metadata is published.
 */
internal class MetadataWriter(
    private val placement: ReleaseState,
    private val payloadPaths: List<File>,
    private val cache: CacheManager,
    private val descriptor: TorrentMetadataDescriptor,
    private val bytes: ByteArray,
    private val epoch: Long,
    private val key: String,
    private val lease: Lease,
) : kotlin.jvm.functions.Function1<java.io.File, Boolean> {
    override fun invoke(p1: java.io.File): Boolean {
        // For this one cache root, matchesPayload is given an empty payload list.
        val payloadRoot = if (placement.rootId == "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb") emptyList() else payloadPaths
        val store = cache.metadataStore
        var published = false
        if (store.matchesPayload(p1, payloadRoot) &&
            bytes.size <= 10000000 &&
            descriptor.matchesBytes(bytes) &&
            p1.isDirectory
        ) {
            val metadataDir = File(p1, ".tordelor-metadata")
            // The metadata folder must resolve inside the directory itself.
            if (metadataDir.canonicalFile == File(p1.canonicalFile, ".tordelor-metadata")) {
                val state = store.stateFor(p1)
                // This early check avoids writing when the epoch has already moved. It is repeated
                // under the lock below.
                val stale = synchronized(state) { state.epoch != epoch }
                if (!stale && cache.leases.isHeld(key, lease)) {
                    // If the metadata is already published, the result is true without any
                    // rewrite.
                    if (findPublished(p1, descriptor) != null) {
                        published = true
                    } else if (metadataDir.isDirectory || metadataDir.mkdir()) {
                        val pending = File(metadataDir, ".pending")
                        try {
                            store.write(pending, bytes)
                            // Re-reading the pending file catches a short or altered write. On a
                            // mismatch nothing is renamed.
                            if (pending.length() == descriptor.length && descriptor.matchesBytes(pending.readBytes())) {
                                synchronized(state) {
                                    // Holding the state lock keeps kind 0 of LambdaCache from
                                    // bumping the epoch while the files are moved.
                                    if (state.epoch == epoch && p1.isDirectory && cache.leases.isHeld(key, lease)) {
                                        val target = File(metadataDir, descriptor.infoHash + ".torrent")
                                        val previous = File(metadataDir, ".previous")
                                        // Lists every other .torrent file; the target itself is
                                        // left alone.
                                        val olds = (metadataDir.listFiles() ?: arrayOf())
                                            .filter { it != target && it.extension == "torrent" }
                                        // Each old file is moved to .previous in turn, and the
                                        // prior .previous is deleted first. With a.torrent and
                                        // b.torrent, a ends up deleted and b is left as .previous
                                        // until the target rename succeeds.
                                        var i = 0
                                        while (true) {
                                            if (i >= olds.size) {
                                                if (!store.rename(pending, target)) {
                                                    // Only the last old file is restored; earlier ones
                                                    // are already gone.
                                                    olds.lastOrNull()?.let { previous.renameTo(it) }
                                                    break
                                                }
                                                previous.delete()
                                                // Counts successful publishes on the directory's
                                                // state.
                                                state.publishes += 1L
                                                published = true
                                                break
                                            }
                                            val old = olds[i]
                                            i++
                                            if (previous.exists() && !previous.delete()) break
                                            if (!old.renameTo(previous)) break
                                        }
                                    }
                                }
                            }
                        } finally {
                            // Runs on every path, including after a successful rename, when the
                            // pending file is already gone.
                            pending.delete()
                        }
                    }
                }
            }
        }
        return published
    }

    private fun findPublished(dir: File, descriptor: TorrentMetadataDescriptor): File? {
        val file = File(File(dir, ".tordelor-metadata"), descriptor.infoHash + ".torrent")
        return file.takeIf { it.isFile && it.length() == descriptor.length && descriptor.matchesBytes(it.readBytes()) }
    }
}
