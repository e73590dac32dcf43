/*
 * Reads cached torrent metadata from a fixed subdirectory, refusing files that are outside that
 * directory, of the wrong size or with the wrong content. It also rejects payload path lists that
 * reach into that subdirectory, and hands out one shared store for each canonical directory.
 */
package app.cache2

import app.anime.TorrentMetadataDescriptor
import app.content.InstallCoordFunction
import app.content.ensureNoPendingRequest
import app.tv.details.IndexedFunction2
import coroutines.context.ThreadLocalElement
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import org.tordelor.torrent.libtorrent.MappingFunction

/** Loads cached `.torrent` metadata and keeps one memoized store per directory. */
internal class MetadataStore(val root: File) {

  val pathSanitizer: Function2<Any?, Any?, Any?> = (IndexedFunction2('\u0000', 28))
  val nameSanitizer: Function2<Any?, Any?, Any?> = (IndexedFunction2('\u0000', 29))
  /**
   * Concurrent set of canonical directories whose payload paths were rejected, so a directory
   * rejected many times appears once.
   */
  val payloadCollisions: ConcurrentHashMap.KeySetView<File, Boolean> =
      ConcurrentHashMap.newKeySet()
  val storesByFile: ConcurrentHashMap<File, TrackSelection> = ConcurrentHashMap()

  companion object {

    /**
     * Reads the cached `.torrent` for [descriptor] from the metadata dir inside [dir]. Returns the bytes only if their
     * size and content match the descriptor; null otherwise or on any error.
     */
    fun loadTorrentBytes(dir: File, descriptor: TorrentMetadataDescriptor): ByteArray? {
      val expectedSize = descriptor.sizeBytes
      val metadataDir = File(dir, ".mediaapp-metadata")
      // Comparing canonical forms rejects a metadata dir that resolves elsewhere, for example
      // through a symlink.
      if (metadataDir.canonicalFile != File(dir.canonicalFile, ".mediaapp-metadata")) {
        return null
      }
      val torrentFile = File(metadataDir, descriptor.sha256 + ".torrent")
      // Descriptors over 10,000,000 bytes are never read.
      if (expectedSize <= 10_000_000L) {
        try {
          // A missing file reports length 0, so it fails here unless the descriptor expects 0
          // bytes.
          if (torrentFile.length() != expectedSize) return null
          val bytesView = torrentFile.inputStream()
              .use { input ->
                val buffer = ByteArrayOutputStream()
                val chunk = ByteArray(8192)
                while (true) {
                  val read = input.read(chunk, 0, min(8192, expectedSize.toInt() - buffer.size() + 1))
                  if (read < 0) break
                  // This return leaves the whole function from inside the inline use block, which
                  // still closes the stream.
                  if (buffer.size() + read > expectedSize) return null
                  buffer.write(chunk, 0, read)
                }
                buffer.toByteArray()
              }
          val currentContext = ThreadLocalElement.currentContext
          ensureNoPendingRequest()
          return if (descriptor.matchesBytes(bytesView)) bytesView else null
        } catch (_: Exception) {
          return null
        }
      } else {
        return null
      }
    }
  }

  /**
   * Returns false, and records [dir] in [payloadCollisions], if any payload path resolves into the metadata dir or the
   * paths cannot be resolved.
   */
  fun validatePayloadPaths(dir: File, payloadPaths: List<String>): Boolean {
    // An empty path list is never blocked. A path such as "a/../.mediaapp-metadata/x"
    // canonicalizes into the metadata dir and is blocked, and backslashes are turned into '/'
    // first so they act as separators.
    val blocked =
        try {
          val canonicalFile = File(dir, ".mediaapp-metadata").canonicalFile
          payloadPaths.isNotEmpty() &&
              payloadPaths.any { path ->
                val canonicalFile2 =
                    File(dir, path.replace('\\', '/')).canonicalFile
                canonicalFile2 == canonicalFile ||
                    canonicalFile2.toPath().startsWith(canonicalFile.toPath())
              }
        } catch (_: Exception) {
          // A path that cannot be resolved counts as blocked.
          true
        }
    if (blocked) {
      payloadCollisions.add(dir.canonicalFile)
    }
    return !blocked
  }

  /** Returns the memoized store for a directory. */
  fun getStore(file: File): TrackSelection {
    // Keying by canonical file makes different spellings of one directory share a store.
    // computeIfAbsent creates it at most once per key.
    val canonicalFile = file.canonicalFile
    val mappingFunction = MappingFunction(InstallCoordFunction(1), 4)
    return storesByFile.computeIfAbsent(canonicalFile, mappingFunction)
  }
}
