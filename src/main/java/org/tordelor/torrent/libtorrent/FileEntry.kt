/*
 * Holds one listing entry's path, size, pad flag and symlink flag, and prints them as Entry(...).
 */
package org.tordelor.torrent.libtorrent

/**
 * One entry of a torrent's file listing.
 */
data class FileEntry(val path: String, val sizeBytes: Long, val isPad: Boolean, val isSymlink: Boolean) {
    override fun toString(): String =
        "Entry(path=$path, sizeBytes=$sizeBytes, isPad=$isPad, isSymlink=$isSymlink)"
}
