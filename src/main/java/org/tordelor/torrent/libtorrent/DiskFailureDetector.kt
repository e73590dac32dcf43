/*
 * Turns the engine's disk error code into a DiskFailure. The same error code keeps giving the
 * same failure, so TorrentSession logs a failure only once; 0 means no error.
 */
package org.tordelor.torrent.libtorrent

class DiskFailureDetector {
    private var last: DiskFailure? = null

    @Synchronized
    internal fun check(errorValue: Int, at: Long, paused: Boolean): DiskFailure? {
        if (errorValue == 0) return null
        val previous = last
        if (previous != null && previous.errno == errorValue) return previous
        val failure = DiskFailure(errorValue, "disk error", if (paused) "paused" else "running", "", at)
        last = failure
        return failure
    }
}
