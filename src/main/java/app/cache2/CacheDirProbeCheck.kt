/*
 * The check the cache manager runs on a directory under a deletion (ActionRouter kind 1, through
 * DirectoryCache.runWithDeletion, so it runs under the directory entry's monitor while the deletion
 * is still current). The cache manager only schedules work for the directory the deletion names
 * when it lies in its own cache folder; offline downloads on library roots are not its own.
 */
package app.cache2

import java.io.File

class CacheDirProbe(
    private val cache: CacheManager,
    private val dir: File,
) : (File) -> File? {
    /** The directory when it is [dir] and inside the cache folder, else null. */
    override fun invoke(p1: File): File? {
        val root = cache.cacheDir.canonicalFile
        return p1.takeIf { it == dir.canonicalFile && it.canonicalFile.startsWith(root) && it.canonicalFile != root }
    }
}
