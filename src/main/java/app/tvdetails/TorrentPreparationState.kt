package app.tvdetails

import app.torrent2.SwarmState

/** Progress of preparing a torrent for playback. */
data class TorrentPreparation(
    val phase: PreparationPhase,
    val prefetchedPieces: Int?,
    val targetPieces: Int?,
    val speedBytesPerSec: Long?,
    val peers: Int?,
    val sessionStage: SwarmState?,
    val recheckRemainingMs: Long?,
    val qualities: List<*>,
    val waiting: Boolean,
    val noData: Boolean,
    val requiredBytesPerSec: Long?,
)
