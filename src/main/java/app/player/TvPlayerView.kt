/*
 * The player's video surface and Media3 controller (a PlayerView). PlayerViewFactory (kind 1)
 * builds it for the player screen and gives it onClearQueue, which the view calls when its
 * controller drops the queued items.
 */
package app.player

import android.content.Context
import androidx.media3.ui.PlayerView

class TvPlayerView(context: Context) : PlayerView(context) {
    var onClearQueue: () -> Unit = {}
}
