/*
 * Turns a segment format and a pair of payload and resume root directories into a SegmentLocation
 * for one named segment. resolve rejects symlinked roots, compares canonical paths, places a file
 * of the same name under each root, and calls prepare before returning.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.SegmentStorageFormat
import java.io.File
import java.nio.file.Files

data class SegmentAddTarget(val format: SegmentStorageFormat, val payloadRoot: File, val resumeRoot: File) {

    // Refuses symlinked roots and any nesting between the two roots and the source's directory.
    @Throws(SegmentPathException::class)
    fun resolve(source: File, name: String): SegmentLocation {
        if (!Files.isSymbolicLink(payloadRoot.toPath())) {
            if (!Files.isSymbolicLink(resumeRoot.toPath())) {
                val payloadDir = payloadRoot.canonicalFile
                val resumeDir = resumeRoot.canonicalFile
                val paths = listOf(payloadDir, resumeDir, source.canonicalFile.parentFile).map { it.toPath() }
                // Fails when any of the three paths equals another or lies inside it; for example,
                // payload /d/p with resume /d/p/r fails, as does using one directory for both
                // roots.
                if (paths.indices.any { i -> paths.indices.any { j -> i != j && paths[i].startsWith(paths[j]) } }) {
                    throw SegmentPathException()
                }
                val location = SegmentLocation(format, File(payloadDir, name), File(resumeDir, name))
                location.prepare()
                return location
            }
        }
        throw SegmentPathException()
    }
}
