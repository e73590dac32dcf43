/*
 * Focus-properties callback that hands the captured FocusRequester to the FocusProperties scope it
 * is invoked with.
 */
package app.player

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FocusPropertiesAction(
    val target: FocusRequester,
    val kind: Int
) : Function1<FocusProperties, Unit> {

    override fun invoke(focusScope: FocusProperties) {
        if (kind == 0) {
            focusScope.start = target
        } else {
            focusScope.end = target
        }
    }
}
