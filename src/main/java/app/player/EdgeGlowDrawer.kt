/*
 * Draw lambda for a ContentDrawScope. Because progress is read on every draw call, each new value
 * of the shared State takes effect when the area next draws.
 */
package app.player

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle

/**
 * Рисует содержимое, а поверх — белую скруглённую рамку с прозрачностью [progress],
 * пока она больше нуля.
 */
class EdgeGlowDrawer(
    val inset: Float,
    val glowSize: Size,
    val cornerRadius: CornerRadius,
    val style: DrawStyle,
    val progress: State<Float>
) : (ContentDrawScope) -> Unit {

    override fun invoke(scope: ContentDrawScope) {
        scope.drawContent()
        if (progress.value > 0f) {
            // The frame is offset from the top-left only, and glowSize is used as given. A centred
            // frame needs its size cut by twice the inset: a 100×60 area with inset 2 takes a
            // 96×56 size. The style sets stroke or fill.
            scope.drawRoundRect(
                color = Color.White,
                topLeft = Offset(inset, inset),
                size = glowSize,
                cornerRadius = cornerRadius,
                style = style,
                alpha = progress.value
            )
        }
    }
}
