/*
 * Replays a captured composable call when the composer invokes it. Mode 0 calls
 * HelperUtils.DrawSurface with item cast to a vertical arrangement and target cast to a horizontal
 * alignment. Every other mode calls DrawOverlay with the horizontal arrangement and vertical
 * alignment instead. The other captured arguments are forwarded unchanged in both cases, so one
 * class serves both layouts.
 */
package ui.compose

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.util2.HelperUtils

class ContentLambda(
    private val modifier: Modifier,
    private val state: BaseLoadControlConfig,
    private val slots: PaddingValues,
    private val item: Any?,
    private val target: Any?,
    private val colors: FlingBehavior,
    private val enabled: Boolean,
    private val onAction: (Any?) -> Unit,
    private val changed: Int,
    private val changedMask: Int,
    private val mode: Int,
) : (Composer, Int) -> Unit {
    /**
     * The composer's own Int argument is ignored, and the stored changed flags are used instead.
     */
    override fun invoke(composer: Composer, unused: Int) {
        when (mode) {
            0 -> HelperUtils.DrawSurface(
                modifier,
                state,
                slots,
                item as Arrangement.Vertical,
                target as Alignment.Horizontal,
                colors,
                enabled,
                onAction,
                composer,
                updateChangedFlags(changed or 1),
                changedMask,
            )

            else -> HelperUtils.DrawOverlay(
                modifier,
                state,
                slots,
                item as Arrangement.Horizontal,
                target as Alignment.Vertical,
                colors,
                enabled,
                onAction,
                composer,
                updateChangedFlags(changed or 1),
                changedMask,
            )
        }
    }
}
