/*
 * Is applied to a directory during a cache pass, and each call first checks, through isCurrent,
 * that expectedEpoch and dir still hold. Kind 0 bumps the directory's metadata epoch under its
 * state lock. MetadataWriter locks the same state object and compares epochs, so a bump makes any
 * write started under the old epoch abandon its rename.
 */
package app.cache2

import java.io.File

/**
 * The two per-directory steps of a cache pass, chosen by [kind]. Both do
 * nothing while [dir] is no longer current. Kind 0 advances the directory's
 * metadata epoch and returns the old one; any other kind deletes the metadata
 * folder of a directory that is not protected and tells whether it went.
 */
class LambdaCache(
    private val cache: CacheManager,
    private val expectedEpoch: Long?,
    private val dir: java.io.File,
    private val kind: Int,
) : kotlin.jvm.functions.Function1<java.io.File, Any?> {
    override fun invoke(p1: java.io.File): Any? {
        when (kind) {
            0 -> {
                if (CacheManager.isCurrent(expectedEpoch, cache, dir)) {
                    val state = cache.metadataStore.stateFor(p1)
                    // The postfix ++ returns the epoch before the increment.
                    return synchronized(state) { state.epoch++ }
                }
                return null
            }
            else -> {
                if (!CacheManager.isCurrent(expectedEpoch, cache, dir)) return false
                val store = cache.metadataStore
                // The directory is compared by its canonical file.
                if (p1.canonicalFile in store.protectedDirs) return false
                val metadataDir = File(p1, ".tordelor-metadata")
                // Gives false when there is no metadata folder, and true only if it existed and
                // was fully removed.
                return metadataDir.exists() && metadataDir.deleteRecursively()
            }
        }
    }
}
