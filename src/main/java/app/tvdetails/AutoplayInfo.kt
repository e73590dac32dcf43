/*
 * The autoplay offer of the details screen: whether autoplay of the next episode is on, whether
 * the offer is on screen and whether the viewer dismissed it. SuspendTask (kind 12) turns the
 * screen's flag on when it is enabled; TvDetailsActionHandler acts on one that is shown and not
 * dismissed.
 */
package app.tvdetails

data class AutoplayInfo(
    val enabled: Boolean,
    val shown: Boolean = false,
    val dismissed: Boolean = false,
)
