/*
 * A one-argument callback whose type picks the behaviour: 0 stores host under DownloadHostKey in
 * the given value, and any other type draws.
 */
package app.downloads

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.dp
import theme.AppColors

class DownloadCallbacks(
    val host: DownloadCallbackHost,
    val type: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val semantics = value as SemanticsPropertyReceiver
                semantics[DownloadHostKey] = host
            }
            else -> {
                val drawScope = value as ContentDrawScope
                val canvasScope = drawScope
                drawScope.drawContent()
                // drawContent() always runs first. The bar's top is the drawn height
                // minus thickness, so a value of 100 with thickness 3 starts it at 97.
                if (host.showProgress) {
                    // Bar along the bottom edge
                    val thickness = with(drawScope) { 3.dp.toPx() }
                    drawScope.drawRect(
                        AppColors.Accent,
                        Offset(0.0f, canvasScope.size.height - thickness),
                        Size(canvasScope.size.width, thickness),
                    )
                }
            }
        }
    }
}
