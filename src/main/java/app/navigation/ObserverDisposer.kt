/*
 * The dispose half of a lifecycle observer added from a DisposableEffect: OneArgLambda (kind 0)
 * adds the observer to the owner's lifecycle and returns this, which removes it again.
 */
package app.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposer(
    val owner: LifecycleOwner,
    val kind: Int,
    val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
