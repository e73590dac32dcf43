/*
 * Carries two session owners, version counters, byte amounts, obligations and an optional
 * invalidation reason as one immutable value.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.Obligations
import app.torrent2.SessionOwner

/**
 * As a data class it compares by all fields, so any changed amount makes a different permit.
 */
data class Permit(
    val playback: SessionOwner?,
    val preparation: SessionOwner?,
    val version: Long,
    val planBytes: Long,
    val grossQuotaBytes: Long,
    val poolBytes: Long,
    val shareBytes: Long,
    val debtBytes: Long,
    val proposalVersion: Long,
    val readReservationBytes: Long,
    val indexReservationBytes: Long,
    val obligations: Obligations,
    val invalidationReason: RequestPriority?,
)
