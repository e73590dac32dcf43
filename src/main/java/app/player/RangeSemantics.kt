/*
 * Semantics block that reports start as progress within a fixed 0 to 1 range and stores end
 * separately under ScrubProgressKey, so start is expected as a fraction.
 */
package app.player

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo

class RangeSemantics(val start: Float, val end: Float) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semanticsConfig: SemanticsPropertyReceiver) {
        val range = 0.0f..1.0f
        semanticsConfig.progressBarRangeInfo = ProgressBarRangeInfo(start, range)
        semanticsConfig[ScrubProgressKey] = end
    }
}
