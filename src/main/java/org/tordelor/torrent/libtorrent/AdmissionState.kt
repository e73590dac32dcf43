/*
 * Admission state of a session: the grant it last received. TorrentSession builds a grant
 * request only when the grant's status is Admitted, passing on its grantedAt and expiresAt.
 */
package org.tordelor.torrent.libtorrent

import pieces.GrantStatus

class AdmissionState {
    @Volatile
    var grant: Grant? = null

    data class Grant(
        val status: GrantStatus,
        val grantedAt: Long,
        val expiresAt: Long,
    )

    /** A session whose last grant was refused runs throttled (the playback snapshot reports it). */
    val throttled: Boolean
        get() = grant?.status == GrantStatus.Refused

    /**
     * One pass of the session's quota tick loop (SessionTasks): a session that accepts data and has
     * peers is admitted, any other is refused. A new grant is stamped only when the answer changes,
     * and it holds until the next change (expiresAt open-ended).
     */
    fun tick(numPeers: Int, accepting: Boolean) {
        val status = if (accepting && numPeers > 0) GrantStatus.Admitted else GrantStatus.Refused
        if (grant?.status != status) {
            grant = Grant(status, org.tordelor.common.platform.Platform.current().currentTimeMillis(), Long.MAX_VALUE)
        }
    }
}
