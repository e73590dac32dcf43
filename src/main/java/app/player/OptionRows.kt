/*
 * The rows of a choice list on the TV: OptionRow (a title with an optional subtitle, reporting
 * when it takes focus) and ChoiceRow (a label, ticked when chosen). A focused row is lit in the
 * accent, a chosen one tinted with it; enter runs onClick. Written as composables in place of the
 * merged AppHelpers' compiled bodies of the same names; their restart lambdas are StringLambda and
 * DelegatingLambda's kind 0.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Icon
import androidx.tv.material3.Text
import theme.AppColors

object OptionRows {

    /**
     * A focusable row showing a title, an optional subtitle and a selected state. Its
     * background and text colours depend on focus first and on selection second.
     */
    @JvmStatic
    @Composable
    fun OptionRow(
        title: String,
        subtitle: String?,
        selected: Boolean,
        showSubtitle: Boolean,
        onFocused: () -> Unit,
        onClick: () -> Unit,
        modifier: Modifier,
    ) {
        var focused by remember { mutableStateOf(false) }
        // Focus wins over selection.
        val background = if (focused) AppColors.accent else if (selected) AppColors.accent.copy(alpha = 0.15f) else Color.Transparent
        val textColor = if (focused || selected) Color.White else AppColors.textSecondary
        val onFocusChanged = remember(onFocused) {
            { state: androidx.compose.ui.focus.FocusState ->
                focused = state.isFocused
                if (state.isFocused) onFocused()
            }
        }
        Column(
            modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(background)
                .onFocusChanged(onFocusChanged).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Text(title, color = textColor, fontSize = 14.sp, fontWeight = if (!selected && !focused) FontWeight.Normal else FontWeight.SemiBold)
            // The subtitle is drawn only when showSubtitle is true and subtitle is non-null.
            if (showSubtitle && subtitle != null) {
                Text(subtitle, color = if (focused) Color.White.copy(alpha = 0.7f) else AppColors.accent, fontSize = 11.sp)
            }
        }
    }

    /**
     * A single-line option with a check icon when selected. Its focus flag is local, and
     * unlike OptionRow no focus callback is passed in; the modifier is not applied.
     */
    @JvmStatic
    @Composable
    fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
        var focused by remember { mutableStateOf(false) }
        val background = if (focused) AppColors.accent else if (selected) AppColors.accent.copy(alpha = 0.2f) else Color.Transparent
        val contentColor = if (focused) Color.White else if (selected) AppColors.accent else Color.White
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(background)
                .onFocusChanged { focused = it.isFocused }.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label weight follows selection only, not focus.
            Text(label, color = contentColor, fontSize = 14.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
            if (selected) {
                Icon(Icons.Filled.Check, null, Modifier.size(18.dp), tint = contentColor)
            }
        }
    }
}
