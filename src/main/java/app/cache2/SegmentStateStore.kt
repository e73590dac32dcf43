/*
 * Maps a torrent cache key to two directories, the release's cache directory under the resolved
 * torrent root and its segment-state directory beside the storage root, and removes both after
 * checking their contents. Every path goes through resolveSafeChild, and every delete is gated by
 * a manifest that must decode to the same key. Cleanup stops at the first failed delete and
 * removes the manifest last, so a later call can still recognise and finish the release.
 */
package app.cache2

import app.storage2.ReleaseStore
import app.storage2.SegmentManifest
import app.storage2.StorageRoots
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.nio.file.LinkOption
import java.util.regex.Pattern
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.isSymbolicLink
import kotlin.io.path.notExists

/**
 * Segment-state directories of torrent cache releases. [locateReleaseDirs] pairs the cache
 * directory of a release with its state directory, or returns null when the key is not a
 * torrent-root key with a placement or either directory can't be resolved safely.
 *
 * Children are resolved only for lowercase 40/64-hex names that are not symbolic links and
 * resolve under the canonical parent. Cleanup checks every entry name first, then deletes the
 * segment files and the cache directory, the state entries, the manifest and finally the state
 * directory.
 */
internal class SegmentStateStore(storageRoot: File, private val directories: StorageRoots) {
    /**
     * Lives in the parent of the absolute storage root, so state sits beside the storage directory
     * rather than inside it.
     */
    private val stateDir = File(storageRoot.absoluteFile.parentFile, "torrent-segment-state-v1")

    /** The cache and state directories of the release [address] names, or null when no safe resolution exists. */
    fun locateReleaseDirs(address: TorrentCacheKey): Pair<File, File>? {
        val infoHash = address.infoHash
        // Only keys under the single torrent root id and with a placement are accepted; any other
        // key yields null before the filesystem is touched.
        if (address.rootId != "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb" || address.toPlacement() == null) return null
        val root = directories.resolveRoot("cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb") ?: return null
        val cacheDir = resolveSafeChild(root, infoHash) ?: return null
        val stateReleaseDir = resolveSafeChild(stateDir, infoHash) ?: return null
        return Pair(cacheDir, stateReleaseDir)
    }

    /** Deletes the release's segment and state files; false when an entry is unexpected or fails to delete. */
    fun cleanUpRelease(address: TorrentCacheKey): Boolean {
        val dirs = locateReleaseDirs(address) ?: return false
        val (cacheDir, stateReleaseDir) = dirs
        val ifMissing = LinkOption.NOFOLLOW_LINKS
        // A directory that is absent, checked without following links, counts as empty; a present
        // one that cannot be listed aborts the cleanup.
        val contentEntries = if (cacheDir.toPath().notExists(ifMissing)) emptyList()
            else cacheDir.listFiles()?.toList() ?: return false
        val stateEntries = if (stateReleaseDir.toPath().notExists(ifMissing)) emptyList()
            else stateReleaseDir.listFiles()?.toList() ?: return false
        if (contentEntries.isEmpty() && stateEntries.isEmpty()) {
            // Only the empty directory shells are left.
            if (!deleteFileOrMissing(cacheDir)) return false
            if (!deleteFileOrMissing(stateReleaseDir)) return false
            return true
        }
        // From here on the manifest must decode and name exactly this key, so another release's
        // directory is never emptied.
        val manifest = readManifest(stateReleaseDir) ?: return false
        if (TorrentCacheKey(manifest.placement) != address) return false
        // Content may hold only regular segment files, for example f3-s17.mkv; a subdirectory or
        // stray name aborts before anything is deleted.
        if (!contentEntries.all { it.isRegularFile(ifMissing) && segmentFilePattern.matches(it.name) }) return false
        // Accepted state entries are the reserved names, release- plus a payload name with an
        // optional .tmp, and a .tordelor-metadata directory holding only sidecar files; anything
        // else makes the whole check false.
        val stateKnown = stateEntries.all { entry ->
            when (entry.name) {
                in reservedNames -> entry.isRegularFile(ifMissing)
                else -> when {
                    entry.name.startsWith("release-") &&
                        ReleaseStore.payloadPattern.matches(entry.name.removePrefix("release-").removeSuffix(".tmp")) ->
                        entry.isRegularFile(ifMissing)
                    entry.name == ".tordelor-metadata" &&
                        entry.toPath().isDirectory(ifMissing) ->
                        entry.listFiles()?.all { it.isRegularFile(ifMissing) && sidecarPattern.matches(it.name) } == true
                    else -> false
                }
            }
        }
        if (!stateKnown) return false
        // Segment files go first because File.delete only removes an empty directory.
        contentEntries.forEach { if (!it.delete()) return false }
        if (!deleteFileOrMissing(cacheDir)) return false
        val manifestFile = File(stateReleaseDir, "segments.manifest")
        // The manifest is skipped here and deleted last, so a partial failure still leaves a
        // readable manifest for a retry.
        stateEntries.filter { it != manifestFile }.forEach { entry ->
            val deleted = if (entry.name == ".tordelor-metadata") {
                // Children are checked again while deleting; all stops at the first mismatch or
                // failed delete, and the directory itself is removed only after every child is.
                entry.listFiles()?.all { it.isRegularFile(ifMissing) && sidecarPattern.matches(it.name) && it.delete() } == true &&
                    entry.delete()
            } else {
                entry.delete()
            }
            if (!deleted) return false
        }
        if (!manifestFile.delete()) return false
        if (!deleteFileOrMissing(stateReleaseDir)) return false
        return true
    }

    /** Every release whose state directory holds a readable manifest for a torrent-root key with that directory's hash. */
    fun listReleases(): List<TorrentCacheKey> =
        (stateDir.listFiles() ?: emptyArray()).mapNotNull { dir ->
            val dirs = resolveSafeChild(stateDir, dir.name) ?: return@mapNotNull null
            val key = readManifest(dirs)?.placement?.let(::TorrentCacheKey) ?: return@mapNotNull null
            // The hash must equal the directory name, so a manifest copied into another hash
            // directory is skipped.
            key.takeIf { key.rootId == "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb" && key.infoHash == dir.name }
        }

    fun matchesManifest(address: TorrentCacheKey): Boolean {
        val dirs = locateReleaseDirs(address)
        return dirs?.let { readManifest(it.second) }?.placement?.let { it == address.toPlacement() } == true
    }

    companion object {
        /**
         * Regex.matches needs the whole name to match, so only 40 or 64 lowercase hex digits pass.
         */
        val hashNamePattern = Regex("[0-9a-f]{40}|[0-9a-f]{64}")
        /**
         * Pattern.quote keeps the dot literal; f0-s12.mkv matches, f0-s12xmkv does not.
         */
        val segmentFilePattern = Regex("f[0-9]+-s[0-9]+" + Pattern.quote(".mkv"))
        val sidecarPattern = Regex("[0-9a-f]{64}\\.torrent|\\.pending|\\.previous")
        /**
         * Eight names result, each base name and its .tmp variant, such as pack.ledger and
         * pack.ledger.tmp.
         */
        val reservedNames = setOf(
            "segments.manifest", "segments.resume", "segments.clean", "pack.ledger",
        ).flatMap { setOf(it, "$it.tmp") }.toSet()

        /** [name] under [parent], only if it is a hash name, nothing is a symbolic link and it resolves under the canonical parent. */
        private fun resolveSafeChild(parent: File, name: String): File? {
            if (!hashNamePattern.matches(name) || parent.toPath().isSymbolicLink()) return null
            val child = File(parent, name)
            if (child.toPath().isSymbolicLink()) return null
            // The child's canonical path must equal the canonical parent plus the name, so any
            // resolution that leads out of the parent yields null.
            return child.takeIf { it.canonicalFile == File(parent.canonicalFile, name) }
        }

        /**
         * True when the delete succeeds or nothing is left at the path; a non-empty directory that
         * stays yields false.
         */
        private fun deleteFileOrMissing(file: File): Boolean =
            file.delete() || file.toPath().notExists(LinkOption.NOFOLLOW_LINKS)

        private fun readManifest(stateReleaseDir: File): SegmentManifest? {
            val manifestFile = File(stateReleaseDir, "segments.manifest")
            // Read before the type check; length is 0 for a missing file, which the range also
            // rejects.
            val size = manifestFile.length()
            // A manifest holds between 1 and 1024 bytes.
            if (!manifestFile.isRegularFile(LinkOption.NOFOLLOW_LINKS) ||
                size !in 1L..1024L) {
                return null
            }
            return try {
                DataInputStream(manifestFile.inputStream()).use { input ->
                    val bytes = ByteArray(size.toInt())
                    input.readFully(bytes)
                    // A byte after the declared size means the file grew since length was read, so
                    // it is rejected; a file that shrank makes readFully throw, which is caught
                    // below.
                    if (input.read() == -1) SegmentManifest.decode(bytes) else null
                }
            } catch (e: IOException) {
                null
            }
        }

        private fun File.isRegularFile(options: LinkOption): Boolean =
            toPath().isRegularFile(options)
    }
}
