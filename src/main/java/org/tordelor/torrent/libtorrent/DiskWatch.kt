/*
 * The watch on disk usage of a session (a constructor field of TorrentSession): the space guard
 * (runSpaceGuard) asks it how many bytes the volume of the session's data directory has free.
 */
package org.tordelor.torrent.libtorrent

class DiskWatch {
    /** Bytes usable on the volume of [dir] (the directory is created when missing). */
    fun usableBytes(dir: java.io.File): Long {
        dir.mkdirs()
        return dir.usableSpace
    }
}
