/*
 * The label of the two-button dialogs' first button (FilterScreenContent's dialog form). That
 * button holds the focus when the dialog opens and, as the settings screen's showListDialog wires
 * it, leaves things as they are; the other button carries the caller's action and label.
 */
package app.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text

val ConfirmButtonLabel: @Composable RowScope.() -> Unit = { Text("Отмена") }
