/*
 * Draws a LoadingPlaceholder inside a lazy grid cell and is called like a function through its
 * invoke operator.
 */
package app.ui.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import org.tordelor.torrent.libtorrent.LoadingPlaceholder

internal object ItemsPlaceholderContent {

    @Composable
    operator fun invoke(items: LazyGridItemScope, index: Int) = with(items) {
        LoadingPlaceholder()
    }
}
