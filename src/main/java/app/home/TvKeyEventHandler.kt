/*
 * Handles TV remote key presses for a content screen and returns whether the event was consumed.
 * The key code is compared with four groups of key constants: two run actions gated by flags, one
 * moves focus to the navigator and the last reports the current item through onItemSelected. Keys
 * that match nothing return false.
 */
package app.home

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.anime.ContentItem
import app.anime.ContentType
import app.anime.Series

class TvKeyEventHandler(
    val firstEnabled: Boolean,
    val firstAction: Function0<Unit>,
    val secondEnabled: Boolean,
    val secondAction: Function0<Unit>,
    val navigator: FocusRequester,
    val item: ContentItem?,
    val onItemSelected: Function3<String, ContentType, Int?, Unit>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        // Only key-down events are handled
        return if (event.type != KeyEventType.KeyDown) false else {
            val key = Key(nativeEvent.keyCode)
            if (key == Key.DirectionLeft) {
                // The first key is consumed only when firstEnabled is false; in that case the
                // action runs and true is returned, otherwise false.
                !firstEnabled && run { firstAction.invoke(); true }
            } else if (key == Key.DirectionRight) {
                // The second key follows the same rule, keyed on secondEnabled.
                if (!secondEnabled) { secondAction.invoke(); true } else false
            } else if (key == Key.DirectionUp) {
                try {
                    navigator.requestFocus()
                    true
                } catch (e: IllegalStateException) {
                    false
                }
            } else if (key == Key.Enter || key == Key.DirectionCenter) {
                val current = item
                if (current != null) {
                    val name = current.slug
                    val type = current.type
                    val isSeries = current is Series
                    val series = if (isSeries) current as Series else null
                    val seasonNumber = series?.featuredSeason
                    // The season number is the featured season for a Series and null for any other
                    // item type.
                    onItemSelected.invoke(name, type, seasonNumber)
                }
                // True is returned even when item is null, so these keys are consumed with no
                // callback.
                true
            } else false
        }
    }
}
