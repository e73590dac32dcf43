/*
 * Startup buffering state for the wait screen, mapped into a WaitScreenState for display.
 */
package app.tvdetails

/**
 * In toUiState the fill is aheadMs divided by targetMs, clamped to 0..1. For example, 60000 of the
 * default 120000 gives 0.5. A target of 0 is raised to 1 so there is no division by zero. atStart
 * is always false, and viewerPicked is not passed on.
 */
data class StartupScreen(
    /** Freshly-buffered media we hold past the playhead — the wait-screen ring fill. */
    val aheadMs: Long = 0L,
    /** The startup buffer target the ring fills against. */
    val targetMs: Long = 120000L,
    val rateBps: Long,
    val requiredBps: Long? = null,
    val peers: Int,
    val waitMinutes: Long? = null,
    val qualities: List<String>,
    val switchingTo: String? = null,
    val tryingAnotherSource: Boolean = false,
    val viewerPicked: Boolean = false,
) {
    /** Project this session state onto the wait-screen contract. */
    fun toUiState(): WaitScreenState =
        WaitScreenState(
            leftMinutes = waitMinutes,
            filled =
                (aheadMs.toFloat() / targetMs.coerceAtLeast(1L)).coerceIn(0f, 1f),
            rateBps = rateBps,
            requiredBps = requiredBps,
            peers = peers,
            qualities = qualities,
            switchingTo = switchingTo,
            tryingAnotherSource = tryingAnotherSource,
            atStart = false,
        )
}
