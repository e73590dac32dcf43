/*
 * Holds two small Compose lambdas. One sets progress-bar semantics with a fixed 0 to 1 range. The
 * other adds seven items to a lazy list: the first is built from the spacing and the rest from
 * ThemeTokens values.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.currentComposer
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo
import app.home.FeaturedBannerItem
import app.home.ThemeTokens

class ProgressRangeSemantics(private val progress: Float) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // The range is always 0 to 1, so progress is read as a fraction, for example 0.25 for a
        // quarter done.
        receiver.progressBarRangeInfo = ProgressBarRangeInfo(progress, 0.0f..1.0f)
    }
}

class ItemSpacingLambda(private val spacing: Float) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Items are added in this order, and each call adds one entry to the list.
        scope.item { FeaturedBannerItem(spacing).invoke(this, currentComposer, 0) }
        scope.item { ThemeTokens.ShapeMedium.invoke(this, currentComposer, 0) }
        scope.item { ThemeTokens.ColorPrimary.invoke(this, currentComposer, 0) }
        scope.item { ThemeTokens.ColorSurface.invoke(this, currentComposer, 0) }
        scope.item { ThemeTokens.TextTitle.invoke(this, currentComposer, 0) }
        scope.item { ThemeTokens.TextCaption.invoke(this, currentComposer, 0) }
        scope.item { ThemeTokens.SpacingMedium.invoke(this, currentComposer, 0) }
    }
}
