/*
 * A one-argument function over two captured values, kind picking the body. Kind 9 is the focus
 * enter rule OneArgLambda (kind 7) installs on a row: focus entering the row goes to the captured
 * requester, or takes the default path while the row has no items.
 */
package functions

import androidx.compose.ui.focus.FocusRequester

class CapturingLambda(
    val first: Any?,
    val kind: Int,
    val second: Any?,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        9 -> if ((first as List<*>).isEmpty()) FocusRequester.Default else second as FocusRequester
        else -> throw IllegalArgumentException("kind $kind")
    }
}
