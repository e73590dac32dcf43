/*
 * Serves two focus roles, chosen by kind. Kind 0 handles key events and moves focus to
 * focusRequester on a Left key-down. Any other kind configures focus properties so that the left
 * neighbour is focusRequester. The return type is Any so that one class can return both Boolean
 * and Unit.
 */
package app.player

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class KeyEventFocusHandler(
    private val focusRequester: FocusRequester,
    private val kind: Int
) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any {
        when (kind) {
            0 -> {
                val event = arg as KeyEvent
                // Only key-down counts, so the matching key-up returns false and is not consumed.
                if (event.key == Key.DirectionLeft && event.type == KeyEventType.KeyDown) {
                    focusRequester.requestFocus()
                    return true
                }
                return false
            }
            else -> {
                val properties = arg as FocusProperties
                properties.left = focusRequester
                return Unit
            }
        }
    }
}
