/*
 * Composable row-item lambda that draws a 150 dp wide placeholder card for every index, whatever
 * its value.
 */
package app.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.tordelor.torrent.libtorrent.LoadingPlaceholder
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal class HomeRowItemContent(private val variant: Int) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Nothing to redraw when the inputs are unchanged.
        if ((changed and 0x81) == 128 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Fixed-width placeholder for each item of the row.
            composableLambdaInstance(0, false, @Composable {
                LoadingPlaceholder(Modifier.width(150.dp))
            }).invoke(composer, 0)
        }
    }

    // The seven instances ThemeTokens wraps as composable lambdas; every variant draws the same card.
    companion object {
        @JvmField val shapeSmallContent = HomeRowItemContent(0)
        @JvmField val shapeLargeContent = HomeRowItemContent(1)
        @JvmField val colorSecondaryContent = HomeRowItemContent(2)
        @JvmField val colorErrorContent = HomeRowItemContent(3)
        @JvmField val textBodyContent = HomeRowItemContent(4)
        @JvmField val spacingSmallContent = HomeRowItemContent(5)
        @JvmField val spacingLargeContent = HomeRowItemContent(6)
    }
}
