/*
 * Lends read windows to a session and takes them back. TorrentSession settles each GrantedLoan
 * here, committed or not.
 */
package org.tordelor.torrent.libtorrent

class LoanPool {
    private val outstanding = java.util.concurrent.ConcurrentHashMap.newKeySet<Any>()
    private val committedCount = java.util.concurrent.atomic.AtomicLong()

    /** Ends the loan [handle]; a committed loan is counted as used. */
    fun settle(handle: Any?, committed: Boolean) {
        if (handle != null) outstanding.remove(handle)
        if (committed) committedCount.incrementAndGet()
    }

    /** Lends the window [key] stands for; the key is the handle that settle takes back. */
    fun lend(key: Any): Any {
        outstanding.add(key)
        return key
    }
}
