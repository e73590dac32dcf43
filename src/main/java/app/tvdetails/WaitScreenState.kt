/*
 * What the torrent wait screen shows while playback starts (StartupScreen.toUiState builds it):
 * minutes left when known, the buffer ring's fill (0..1), the download rate against the rate the
 * stream needs, peers, the qualities on offer, and the source being switched to. The player reads
 * it to decide focus (a revealable screen keeps it) and whether a key is taken (busy while a source
 * switch runs).
 */
package app.tvdetails

data class WaitScreenState(
    val leftMinutes: Long?,
    val filled: Float,
    val rateBps: Long,
    val requiredBps: Long?,
    val peers: Int,
    val qualities: List<String>,
    val switchingTo: String?,
    val tryingAnotherSource: Boolean,
    val atStart: Boolean,
) {
    /** Still waiting: the ring is not full yet, so the screen stays over the player. */
    fun isRevealable(): Boolean = filled < 1f

    /** Another source is being switched to or tried. */
    fun isBusy(): Boolean = switchingTo != null || tryingAnotherSource
}
