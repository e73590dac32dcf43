/*
 * One Function1 whose constructor fixes the kind: kind 0 sets focus properties, kind 1 builds and
 * configures the TV player view, and kind 2 answers whether a piece index is available. Each
 * constructor stores its arguments in untyped fields that invoke casts back, so the fields must
 * only be read through the matching branch. The hideController flag has a different meaning in
 * each branch.
 */
package app.player

import analytics.PlayerLifecycleListener
import android.content.Context
import android.view.View
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import org.tordelor.torrent.libtorrent.PieceBitfield
import org.tordelor.torrent.libtorrent.TorrentSession
import org.tordelor.tv.R

class PlayerViewFactory private constructor(
    val kind: Int,
    val state: Any,
    val target: Any,
    val hideController: Boolean
) : Function1<Any?, Any?> {

    constructor(state: TvPlayerState, target: DeferredPlayer, hideController: Boolean) : this(1, state, target, hideController)

    constructor(state: TorrentSession, hideController: Boolean, target: PieceBitfield) : this(2, state, target, hideController)

    constructor(hideController: Boolean, state: PanelFocus, target: FocusRequester) : this(0, state, target, hideController)

    /** Kind 2 as TorrentSession's window planning asks it: whether piece [index] counts as present. */
    fun pieceReady(index: Int): Boolean = invoke(index) as Boolean

    override fun invoke(context: Any?): Any? {
        if (kind == 0) {
            val focus = state as PanelFocus
            val requester = target as FocusRequester
            val onNavigateBack = context as FocusProperties
            // When hideController is true the panel's own requester is used, otherwise the
            // captured one.
            onNavigateBack.down = if (hideController) focus.panelRequester else requester
            return Unit
        } else if (kind != 1) {
            val session = state as TorrentSession
            val bitfield = target as PieceBitfield
            val index = context as Int
            // A piece counts as present if the session has it or, only when the flag is true, if
            // the bitfield marks it; with the flag false the bitfield is ignored.
            return session.hasPiece(index) || (hideController && bitfield.havePiece(index))
        } else {
            val state = state as TvPlayerState
            val player = target as DeferredPlayer
            val context = context as Context
            val playerView = TvPlayerView(context)
            // The view is published to the holder before it is configured, so anything reading the
            // holder gets this same instance.
            state.playerViewHolder.current.value = playerView
            playerView.setPlayer(player)
            playerView.onClearQueue = state.playbackQueue::clear
            // The controller is enabled exactly when hideController is false.
            playerView.setUseController(!hideController)
            playerView.setKeepScreenOn(true)
            playerView.setShowBuffering(0)
            playerView.setShowSubtitleButton(false)
            // The controller hides itself after 5000 ms and also hides on touch.
            playerView.setControllerShowTimeoutMs(5000)
            playerView.setControllerHideOnTouch(true)
            val targetState = playerView.findViewById<View>(R.id.exo_settings)
            // The layout may lack a settings button, so the click handler is attached only when it
            // is found.
            if (targetState != null) {
                targetState.setOnClickListener(ClickDispatcher(0, state))
            }
            playerView.setControllerVisibilityListener(PlayerLifecycleListener(state, 5, playerView))
            return playerView
        }
    }
}
