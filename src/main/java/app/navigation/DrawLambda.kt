/*
 * Supplies draw callbacks chosen by selector, all driven by one State<Float>: a dimming overlay,
 * an edge glow border and a moving shimmer band.
 */
package app.navigation

import composeutil.SizePacking
import drawcache.ScopeContent
import drawing.BorderStyle
import drawing.DrawingScope
import geometry.SizeValues
import graphics.Colors
import graphics.GradientBrush
import offsets.OffsetPacking
import androidx.compose.ui.util.packFloats
import app.player.EdgeGlowDrawer
import app.ui3.Shimmer
import app.ui3.ShimmerDrawFunction
import androidx.compose.runtime.State
import util.FailureUtil

public class DrawLambda(
    @JvmField public val state: State<Float>,
    @JvmField public val selector: Int,
) : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? = when (selector) {
        0 -> {
            val scope = receiver as DrawingScope
            // The overlay alpha comes from the state, and nothing is drawn when that value is zero
            // or below.
            if ((state.value as Number).toFloat() > 0f) {
                DrawingScope.drawFill(scope, Colors.OVERLAY, 0L, 0L, (state.value as Number).toFloat(), 118)
            }
            Unit
        }
        1 -> {
            val scope = receiver as ScopeContent
            // A 2 dp stroke is inset by half its width so it stays inside the bounds. At density
            // 2, borderWidth is 4, width is 2 and the corner radius is 20 minus 2, which is 18.
            val borderWidth = scope.density() * 2
            val width = borderWidth / 2f
            val cornerSize = scope.density() * 10 - width
            val cornerRadius = packFloats(cornerSize, cornerSize)
            scope.cache.size()
            // Shrinking the size by the full stroke width leaves half a stroke on each side, so a
            // 100 by 50 area gives 96 by 46.
            val drawWidth = SizeValues.width(scope.cache.size()) - borderWidth
            val drawHeight = SizeValues.height(scope.cache.size()) - borderWidth
            // Packs width and height into one long, width in the high bits.
            val drawOffset = (drawWidth.toRawBits().toLong() shl 32) or (drawHeight.toRawBits().toLong() and 0xffffffffL)
            val style = BorderStyle(borderWidth, 0f, 0, 0, 30)
            scope.draw(EdgeGlowDrawer(width, drawOffset, cornerRadius, style, state))
        }
        else -> {
            val scope = receiver as ScopeContent
            val width = SizeValues.width(scope.cache.size())
            // The band is 40 percent of the width, so a 300-wide area gives 120. The gradient runs
            // base, highlight, base across that band, and ShimmerDrawFunction gets the full width
            // and the state to place it.
            val shimmerWidth = width * 0.4f
            val baseColor = Shimmer.BASE_COLOR
            val shimmerBrush = GradientBrush(
                FailureUtil.listOf(
                    Colors(baseColor),
                    Colors(Shimmer.HIGHLIGHT_COLOR),
                    Colors(baseColor),
                ),
                null,
                OffsetPacking.offset(0f, 0f),
                OffsetPacking.offset(shimmerWidth, 0f),
            )
            val offset = SizePacking.size(shimmerWidth, SizeValues.height(scope.cache.size()))
            scope.draw(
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
