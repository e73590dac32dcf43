/*
 * The settings screen's confirmation dialog (clearing the cache, signing out): a title, lines of
 * text and two buttons, drawn by FilterScreenContent's dialog form with the focus on the button
 * that leaves things as they are. It was in CommonUtilsKt, beside copies of library code that
 * can't be built, so it lives here.
 */
package app.cache.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.window.Dialog
import app.player.FilterScreenContent

@Composable
fun showListDialog(
    title: String,
    msg: List<String>,
    confirm: String,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so the same focus requester survives recomposition while the dialog stays open.
    val focusRequester = remember { FocusRequester() }
    Dialog(
        onDismissRequest = onDismiss,
    ) {
        FilterScreenContent(title, msg, focusRequester, onDismiss, onClick, confirm).Content()
    }
}
