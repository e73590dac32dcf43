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
}
