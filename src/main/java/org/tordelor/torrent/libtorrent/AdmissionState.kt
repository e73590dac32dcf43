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
}
