/*
 * A function object over one captured state, kind picking the body. Kind 0 reads the app settings
 * state MainScreen keeps (a compose MutableState) for the about route of NavContentLambda; kind 17,
 * called with one argument, is a row's focus exit rule.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class StateLambda(@JvmField val state: Any?, @JvmField val kind: Int) : () -> Any?, (Any?) -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> (state as MutableState<*>).value
        else -> throw IllegalArgumentException("kind $kind")
    }

    /**
     * Kind 17: the focus exit rule OneArgLambda (kind 7) installs on a row; focus leaving the row
     * goes to the requester the state holds, or takes the default path while it holds none.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        17 -> (state as MutableState<*>).value as? FocusRequester ?: FocusRequester.Default
        else -> throw IllegalArgumentException("kind $kind")
    }
}
