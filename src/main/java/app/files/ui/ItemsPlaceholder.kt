/*
 * Supplies a lazy-grid item body that ignores its index and shows LoadingPlaceholder.
 */
package app.files.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import org.tordelor.torrent.libtorrent.LoadingPlaceholder

val ItemsPlaceholder: @Composable LazyGridItemScope.(Int) -> Unit = {
    LoadingPlaceholder()
}
