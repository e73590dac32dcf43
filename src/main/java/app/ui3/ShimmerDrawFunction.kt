/*
 * Draws a shimmer band. The content is drawn first, then highlightColor is painted over the whole
 * area, then a brush rectangle is slid across it, clipped to the bounds.
 */
package app.ui3

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate

class ShimmerDrawFunction(
    val width: Float,
    val spacing: Float,
    val progress: State<Float>,
    val brush: Brush,
    val rectSize: Size,
) : Function1<ContentDrawScope, Unit> {
    override fun invoke(p0: ContentDrawScope) {
        p0.drawContent()
        p0.drawRect(highlightColor)
        // With width 100 and spacing 50 the range is 250, so start goes from -100 at progress 0
        // through 25 at 0.5 to 150 at 1.
        val totalRange = width * 2 + spacing
        val start = -width + totalRange * progress.value
        // Sweeps the brush horizontally, clipped to the drawing bounds.
        p0.clipRect {
            translate(left = start) {
                drawRect(brush, size = rectSize)
            }
        }
    }
}
