/*
 * Supplies draw callbacks chosen by selector, all driven by one State<Float>: a dimming overlay,
 * an edge glow border and a moving shimmer band.
 */
package app.navigation

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.geometry.Offset
import app.player.EdgeGlowDrawer
import app.ui3.highlightColor
import app.ui3.overlayColor
import app.ui3.ShimmerDrawFunction
import androidx.compose.runtime.State

public class DrawLambda(
    @JvmField public val state: State<Float>,
    @JvmField public val selector: Int,
) : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? = when (selector) {
        0 -> {
            val scope = receiver as DrawScope
            // The overlay alpha comes from the state, and nothing is drawn when that value is zero
            // or below.
            if ((state.value as Number).toFloat() > 0f) {
                scope.drawRect(Color.Black, alpha = (state.value as Number).toFloat())
            }
            Unit
        }
        1 -> {
            val scope = receiver as CacheDrawScope
            // A 2 dp stroke is inset by half its width so it stays inside the bounds. At density
            // 2, borderWidth is 4, width is 2 and the corner radius is 20 minus 2, which is 18.
            val borderWidth = scope.density * 2
            val width = borderWidth / 2f
            val cornerSize = scope.density * 10 - width
            val cornerRadius = CornerRadius(cornerSize, cornerSize)
            // Shrinking the size by the full stroke width leaves half a stroke on each side, so a
            // 100 by 50 area gives 96 by 46.
            val drawWidth = scope.size.width - borderWidth
            val drawHeight = scope.size.height - borderWidth
            // Packs width and height into one long, width in the high bits.
            val drawOffset = Size(drawWidth, drawHeight)
            val style = Stroke(borderWidth)
            scope.onDrawWithContent(EdgeGlowDrawer(width, drawOffset, cornerRadius, style, state))
        }
        else -> {
            val scope = receiver as CacheDrawScope
            val width = scope.size.width
            // The band is 40 percent of the width, so a 300-wide area gives 120. The gradient runs
            // base, highlight, base across that band, and ShimmerDrawFunction gets the full width
            // and the state to place it.
            val shimmerWidth = width * 0.4f
            val baseColor = highlightColor
            val shimmerBrush = Brush.linearGradient(
                listOf(
                    baseColor,
                    overlayColor,
                    baseColor,
                ),
                Offset(0f, 0f),
                Offset(shimmerWidth, 0f),
            )
            val offset = Size(shimmerWidth, scope.size.height)
            scope.onDrawWithContent(
                ShimmerDrawFunction(
                    shimmerWidth,
                    width,
                    state,
                    shimmerBrush,
                    offset,
                ),
            )
        }
    }
}
