/*
 * Replays one captured call to AttributeResolver.resolve whenever the composer invokes the lambda.
 * It carries the modifier, the state, the padding, both alignments and arrangements, the fling
 * behavior, two booleans and the action callback. The composer's Int argument is ignored. Both
 * stored flag words pass through updateChangedFlags, the first with bit 0 set and changedMask as
 * it is, while extraFlags is handed over raw.
 */
package ui.compose

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import list.AttributeResolver

class PanelLambda(
    private val modifier: Modifier,
    private val state: BaseLoadControlConfig,
    private val slots: PaddingValues,
    private val enabled: Boolean,
    private val colors: FlingBehavior,
    private val flag: Boolean,
    private val horizontal: Alignment.Horizontal,
    private val item: Arrangement.Vertical,
    private val vertical: Alignment.Vertical,
    private val overlay: Arrangement.Horizontal,
    private val onAction: (Any?) -> Unit,
    private val changed: Int,
    private val changedMask: Int,
    private val extraFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, unused: Int) {
        AttributeResolver.resolve(
            modifier,
            state,
            slots,
            enabled,
            colors,
            flag,
            horizontal,
            item,
            vertical,
            overlay,
            onAction,
            composer,
            updateChangedFlags(changed or 1),
            updateChangedFlags(changedMask),
            extraFlags,
        )
    }
}
