/*
 * The growth brake of a session: engaged when the cache grows past its threshold (or nothing is
 * behind the read position), released and turned off again. TorrentSession asks it at each brake
 * action and at close.
 */
package org.tordelor.torrent.libtorrent

class GrowthBrake {
    @Volatile private var engaged = false
    @Volatile private var reason: BrakeReason? = null
    @Volatile private var since = 0L
    private var engagements = 0

    fun isEngaged(): Boolean = engaged

    /** Engages the brake; false when it was already engaged. */
    @Synchronized
    fun engage(reason: BrakeReason, now: Long): Boolean {
        if (engaged) return false
        engaged = true
        this.reason = reason
        since = now
        engagements++
        return true
    }

    /** Releases the brake; false when it was not engaged. */
    @Synchronized
    fun release(now: Long): Boolean {
        if (!engaged) return false
        engaged = false
        since = now
        return true
    }

    /** Turns the brake off for good on this session; false when it was not engaged. */
    @Synchronized
    fun turnOff(now: Long): Boolean = release(now)

    /** An engaged brake must be restored (released) before the session closes. */
    fun shouldRestore(now: Long): Boolean = engaged

    /** When the brake was last engaged or released (0 while never); the space guard compares it with its mark. */
    fun changedAt(): Long = since

    fun describe(now: Long): String =
        "engaged=$engaged reason=$reason forMs=${now - since} engagements=$engagements"
}
