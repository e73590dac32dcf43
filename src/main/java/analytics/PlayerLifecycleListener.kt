/*
 * Told by the player view when its Media3 controller shows or hides (PlayerViewFactory kind 1
 * builds it with kind 5). When the controller hides, the view takes the focus back, so the
 * remote's keys reach the player and its key handlers rather than a control that is gone.
 */
package analytics

import android.view.View
import androidx.media3.ui.PlayerView
import app.player.TvPlayerState
import app.player.TvPlayerView

class PlayerLifecycleListener(
    val state: TvPlayerState,
    val kind: Int,
    val playerView: TvPlayerView,
) : PlayerView.ControllerVisibilityListener {

    override fun onVisibilityChanged(visibility: Int) {
        if (visibility != View.VISIBLE && !state.isFinished()) {
            playerView.requestFocus()
        }
    }
}
