/*
 * The focus callback of a library row in the about list (ListItemContent variant 0): when the row
 * takes focus, the component's id becomes the list's focused key, so the row that held focus gets
 * the list's focus requester again when the list is drawn anew. kind is the number the build gave
 * this callback among the list's callbacks; the about list only makes kind 1.
 */
package app.actions

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import license.LicenseComponent

class FocusTracker(
    private val library: LicenseComponent,
    private val kind: Int,
    private val focusedKey: MutableState<String?>,
) : (FocusState) -> Unit {

    override fun invoke(state: FocusState) {
        if (state.isFocused) {
            focusedKey.value = library.id
        }
    }
}
