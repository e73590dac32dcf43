/*
 * Lifecycle observer whose l callback either consumes a shared one-shot skip flag or hands Unit to
 * the target's refreshEvents, so the first callback after the flag is set triggers no refresh.
 */
package app.torrent

import androidx.lifecycle.DefaultLifecycleObserver as e_2
import androidx.lifecycle.LifecycleOwner as u_2
import app.torrent.PlayerWindow as PlaybackTarget
import app.torrent.PlayerWindow as PlaybackTargetImpl
import kotlin.jvm.internal.Ref

class PlaybackLifecycleObserver(
    val state: Ref.BooleanRef,
    val target: PlaybackTarget,
) : e_2 {
    override fun onStart(owner: u_2) {
        // A set flag swallows one call and is cleared.
        if (this.state.element) {
            this.state.element = false
        } else {
            (this.target as PlaybackTargetImpl).refreshEvents.tryEmit(Unit)
        }
    }
}
