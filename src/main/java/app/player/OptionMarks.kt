/*
 * The marks of a source option card (ReminderCardContent): the check shown on an option with a
 * pending action and the mark of the option playing now, and the check's tint. An option that
 * turns on at once takes the surrounding content colour; one that has to wait for its source is
 * drawn in DelayedTint. The tint chosen is also written to the semantics tree as instantTint
 * (ResumeFilter's kinds 0 and 1 are that write), so a test can read it as well as see it.
 */
package app.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import theme.AppColors

/** The tint of the check on an option that switches on only after waiting. */
val DelayedTint: Color = AppColors.TextSecondary

val InstantTint = SemanticsPropertyKey<Color>("InstantTint")
var SemanticsPropertyReceiver.instantTint by InstantTint

fun getCheckIcon(): ImageVector = Icons.Filled.Check

fun getCurrentMarkIcon(): ImageVector = Icons.Filled.PlayArrow
