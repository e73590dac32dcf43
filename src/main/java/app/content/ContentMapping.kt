/*
 * Small labels the title screens draw over posters and beside stream facts: a coloured label with
 * a soft shadow under its letters, and the dynamic range badge (HDR10, DV, ...) that a ContentItem's
 * streamHdr names, in a highlighted form for the title's own stream and a quieter one for others.
 * Java restart lambdas of app.ui3 (LabelLambda, PairInvokeLambda) redraw them through ContentMappingKt.
 */
package app.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.anime.DynamicRange
import theme.AppColors

@Composable
@JvmName("ColoredLabel")
fun ColoredLabel(text: String, color: Color, shadowColor: Color) {
    Text(text, style = TextStyle(color = color, fontSize = 12.sp, shadow = Shadow(shadowColor, Offset(1f, 1f), 4f)))
}

@Composable
fun DynamicRangeBadge(range: DynamicRange, modifier: Modifier) {
    RangeBadge(range.label, AppColors.Accent, modifier)
}

@Composable
fun SecondaryRangeBadge(range: DynamicRange, modifier: Modifier) {
    RangeBadge(range.label, AppColors.Surface, modifier)
}

@Composable
private fun RangeBadge(label: String, background: Color, modifier: Modifier) {
    Box(modifier.background(background, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp)) {
        Text(label, color = Color.White, fontSize = 12.sp)
    }
}
