/*
 * A function object over one captured state, kind picking the body. Kind 0 reads the app settings
 * state MainScreen keeps (a compose MutableState) for the about route of NavContentLambda.
 */
package app.navigation

import androidx.compose.runtime.MutableState

class StateLambda(@JvmField val state: Any?, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> (state as MutableState<*>).value
        else -> throw IllegalArgumentException("kind $kind")
    }
}
