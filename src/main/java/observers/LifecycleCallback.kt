/*
 * A lifecycle observer that hands every event of its owner's lifecycle to a callback. OneArgLambda
 * (kind 0) adds one to a screen's lifecycle owner and returns an ObserverDisposer that takes it
 * off again when the screen leaves the composition.
 */
package observers

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleCallback(
    val onEvent: (Any?) -> Any?,
    val kind: Int,
    val context: Context,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        onEvent(event)
    }
}
