/*
 * Composable row-item lambda that draws a 150 dp wide placeholder card for every index, whatever
 * its value.
 */
package app.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.tordelor.torrent.libtorrent.Placeholders

internal class HomeRowItemContent(private val variant: Int) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Nothing to redraw when the inputs are unchanged.
        if ((changed and 0x81) == 128 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Fixed-width placeholder for each item of the row.
            Placeholders.PlaceholderCard(
                androidx.compose.foundation.layout.c_2.m(Modifier, 150.dp),
                0.0f,
                composer,
                6,
                2
            )
        }
    }
}
