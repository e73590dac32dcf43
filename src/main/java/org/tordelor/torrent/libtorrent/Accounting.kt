/*
 * Read-ahead accounting of a session. TorrentSession reads the credit of its scope under the
 * scope's own monitor when it builds a read-ahead plan.
 */
package org.tordelor.torrent.libtorrent

class Accounting {
    val scope: Scope = Scope()

    /** The credit a read-ahead plan may spend; guarded by this object's monitor. */
    class Scope {
        var credit: Long = 0L
    }
}
