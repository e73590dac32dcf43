/*
 * The focus requester that the episode list hands to the current episode's row, so focus can be
 * put back on that row once the list has scrolled to it.
 */
package app.player

import androidx.compose.ui.focus.FocusRequester

class ReturnFocusState {
    val focusRequester = FocusRequester()
}
