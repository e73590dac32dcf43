/*
 * The buffering notice of the details screen's player: shown while playback starves, either full
 * (with its error text) or folded into a compact badge once the user dismissed it. TvDetailsViewModel
 * holds it in bufferState; ViewerActionRef kinds 0-3 fold, unfold, refresh (a fresh HLS fetch from
 * the compact badge) and reset playback from it.
 */
package app.tvdetails

data class BufferNotice(
    /** The user closed the full notice; it may then fold into the compact badge. */
    val userDismissed: Boolean = false,
    /** Shown as the compact badge rather than the full notice. */
    val compact: Boolean = false,
    /** The notice's error text is shown. */
    val errorShown: Boolean = true,
)
