/*
 * The colours of the dialogs' leading button: the focused first button of the two-button dialogs
 * (FilterScreenContent's dialog form, which the settings screen's showListDialog draws) and the
 * update dialogs' text button (UpdateDialogs.showTextWithAction).
 */
package app.cache.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.ButtonColors
import androidx.tv.material3.ButtonDefaults

/** White at 15% at rest; white with black text when focused or pressed. */
@Composable
fun dialogButtonColors(): ButtonColors = ButtonDefaults.colors(
    containerColor = Color.White.copy(alpha = 0.15f),
    contentColor = Color.White,
    focusedContainerColor = Color.White,
    focusedContentColor = Color.Black,
    pressedContainerColor = Color.White,
    pressedContentColor = Color.Black
)
