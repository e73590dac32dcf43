/*
 * Lifecycle observer whose onStart callback either consumes a shared one-shot skip flag or hands Unit to
 * the target's refreshEvents, so the first callback after the flag is set triggers no refresh.
 */
package app.torrent

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref

class PlaybackLifecycleObserver(
    val state: Ref.BooleanRef,
    val target: PlayerWindow,
) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        // A set flag swallows one call and is cleared.
        if (this.state.element) {
            this.state.element = false
        } else {
            this.target.refreshEvents.tryEmit(Unit)
        }
    }
}
