/*
 * Holds what a waiting screen shows: time left, fill, rates, peers, qualities and source
 * switching.
 */
package app.tvdetails

data class WaitScreen(
    val leftMinutes: Long?,
    val filled: Float,
    val rateBps: Long,
    val requiredBps: Long?,
    val peers: Int,
    val qualities: List<Int>,
    val switchingTo: String?,
    val tryingAnotherSource: Boolean = false,
    val atStart: Boolean = false,
    val revealed: Boolean = true,
    val postSeekPositionMs: Long? = null,
) {
    /**
     * True only while revealed and at least one quality is listed.
     */
    val isRevealable get() = revealed && qualities.isNotEmpty()
}
