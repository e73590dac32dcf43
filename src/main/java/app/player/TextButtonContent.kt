/*
 * Builds composable label lambdas for buttons and surfaces. Each lambda captures its text, plus
 * the style kind for surfaces, and renders through the same text call with different arguments.
 */
package app.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Text
import theme.AccentColor

object TextButtonContent {

    /** Plain text label for a button. */
    fun buttonLabel(text: String): @Composable RowScope.() -> Unit = {
        Text(text)
    }

    /** Padded text label for a surface; [kind] picks padding, colour, size and weight. */
    fun surfaceLabel(text: String, kind: Int): @Composable BoxScope.() -> Unit = {
        when (kind) {
            // Kinds 1 and 3 share the compact style: 16 by 8 dp padding and 14 sp text, with no
            // weight argument.
            1, 3 -> Text(
                text,
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                Color.White,
                14.sp,
            )
            // Only kind 4 uses AccentColor, with 20 by 12 dp padding.
            4 -> Text(
                text,
                Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                AccentColor,
                16.sp,
                fontWeight = FontWeight.Medium,
            )
            // Kind 5 matches the default branch in padding, colour and size and differs only in
            // its weight argument. Every other kind, including 0 and 2, falls through to that
            // default.
            5 -> Text(
                text,
                Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
                Color.White,
                16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            else -> Text(
                text,
                Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
                Color.White,
                16.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
