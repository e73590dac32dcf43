/*
 * The last rates of a stream session, download and upload bytes per second, with the phase the
 * session was in when the sample came.
 */
package engine

import app.torrent2.SessionPhase

data class RateSnapshot(
    val downloadRate: Long,
    val uploadRate: Long,
    val phase: SessionPhase,
)
