/*
 * One handler class serves several player callbacks. It branches on kind, which is fixed at
 * construction. The value is ignored for kinds 0 to 2, read as a nullable SourceFailureReason for
 * kind 3, and read as a String for every other kind.
 */
package app.tvdetails

import app.preparation.SourceFailureReason
import kotlinx.coroutines.flow.update

/** One of several player callbacks, chosen by [kind]. */
class PlayerEventHandler(
    private val player: TvDetailsViewModel,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
        // Kinds 0 and 1 both empty the quality list, and a null state stays null.
        0 -> player.startupState.update {
                it?.copy(qualities = emptyList())
            }

        1 -> player.startupState.update {
                it?.copy(qualities = emptyList())
            }

        2 -> player.abandonRescue("Видео перестало загружаться")

        3 -> {
                // The unchecked cast assumes the caller passes a SourceFailureReason or null; any
                // other type throws ClassCastException.
                val reason = value as SourceFailureReason?
                if (reason == null) {
                    player.abandonRescue("Видео перестало загружаться")
                } else {
                    player.abandonRescue(
                        TvDetailsViewModel.playbackErrorMessage(
                            reason,
                            true,
                            player.autoPlay,
                        ),
                    )
                }
            }

        else -> {
                // Any kind above 3 reports the refusal, then cancels the chooser's job and clears
                // the player, in that order.
                val message = value as String
                player.onPlaybackRefused(message, true)
                player.cacheDismissJob?.cancel(null)
                player.clearAll()
            }
    }
    }
}
