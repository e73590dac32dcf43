/*
 * Lays out a card row for a QualityOption: a weighted column with a title line and optional notes,
 * then a trailing mark shown only for the current option. hasAction and isImmediate together
 * decide the check icon, its tint and the "Включится без ожидания" note. item.current decides the
 * font weight, the "смотрим сейчас" note and the trailing mark.
 */
package app.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.content.QualityOption

@Composable
fun BoxScope.ReminderCardContent(
    item: QualityOption,
    hasAction: Boolean,
    isImmediate: Boolean,
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text column take the leftover width, which keeps the current-option
        // mark pinned at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (hasAction) {
                    // Immediate options use the surrounding content color and others use
                    // DelayedTint. The same tint is also written to the instantTint semantics
                    // property, so the chosen color can be read from the semantics tree as well as
                    // seen.
                    val tint = if (isImmediate) LocalContentColor.current else DelayedTint
                    Icon(
                        imageVector = getCheckIcon(),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp).semantics { instantTint = tint },
                        tint = tint,
                    )
                }
                Text(
                    text = item.title,
                    fontSize = 14.sp,
                    fontWeight = if (item.current) FontWeight.Medium else FontWeight.Normal,
                )
            }
            // Both notes can appear together when an immediate action targets the current option.
            if (hasAction && isImmediate) {
                Text(
                    text = "Включится без ожидания",
                    color = LocalContentColor.current.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                )
            }
            if (item.current) {
                Text(
                    text = "смотрим сейчас",
                    color = LocalContentColor.current.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                )
            }
        }
        if (item.current) {
            Icon(
                imageVector = getCurrentMarkIcon(),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = LocalContentColor.current,
            )
        }
    }
}
