/*
 * An action held back until the viewer confirms it. Kind 3 is the player's stream refresh:
 * TaskContinuation kind 5 builds it for a stream update and either runs it or hands it to the view
 * model's refreshHandler, whose confirmation runs perform (ViewerActionRef kind 7); it then applies
 * the update to the player view model under the title the item had when the update came.
 */
package app.actions

import app.player.PlayerViewModel
import stream.StreamUpdate

class PendingAction(
    private val viewModel: PlayerViewModel,
    private val update: StreamUpdate?,
    private val title: String,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() = perform()

    /** Applies the update; an action built without one does nothing. */
    fun perform() {
        val update = update ?: return
        viewModel.applyUpdate(update, title)
    }
}
