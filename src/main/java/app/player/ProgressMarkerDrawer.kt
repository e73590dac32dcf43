/*
 * Draws a horizontal progress bar in a DrawScope. A faint full-width track comes first, then a
 * brighter segment to secondOffset, a white segment to thirdOffset, and a white thumb at
 * firstOffset. The offsets are fractions of the track length and are not clamped, so values
 * outside 0..1 reach past the track ends. Drawing order is layering: each later call paints over
 * the earlier ones.
 */
package app.player

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class ProgressMarkerDrawer(
    private val firstOffset: Float,
    private val secondOffset: Float,
    private val thirdOffset: Float
) : (DrawScope) -> Unit {
    override operator fun invoke(drawScope: DrawScope) {
        val progressHeight = with(drawScope) { 4.dp.toPx() }
        // This 7dp value is both the horizontal inset and the thumb radius, which keeps a thumb at
        // 0 or 1 inside the bounds. For example, at a width of 300px with y = 14px, the track runs
        // from 14 to 286, and an offset of 0.5 gives x = 150.
        val y = with(drawScope) { 7.dp.toPx() }
        val centerY = drawScope.center.y
        val start = Offset(y, centerY)
        val end = Offset(drawScope.size.width - y, centerY)
        val currentX = start.x + (end.x - start.x) * firstOffset

        drawScope.drawLine(
            color = Color.White.copy(alpha = 0.35f),
            start = start,
            end = end,
            strokeWidth = progressHeight,
            cap = StrokeCap.Round
        )
        // This segment is drawn after the track so it shows over it.
        drawScope.drawLine(
            color = Color.White.copy(alpha = 0.6f),
            start = start,
            end = Offset(start.x + (end.x - start.x) * secondOffset, centerY),
            strokeWidth = progressHeight,
            cap = StrokeCap.Round
        )
        // The white segment is drawn last among the lines, so it stays visible where it overlaps
        // the 0.6-alpha segment.
        drawScope.drawLine(
            color = Color.White,
            start = start,
            end = Offset(start.x + (end.x - start.x) * thirdOffset, centerY),
            strokeWidth = progressHeight,
            cap = StrokeCap.Round
        )
        drawScope.drawCircle(
            color = Color.White,
            radius = y,
            center = Offset(currentX, centerY)
        )
    }
}
