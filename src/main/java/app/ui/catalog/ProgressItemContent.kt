/*
 * Shows a circular progress spinner, centered in a full-width box with 16dp padding, as one lazy
 * grid cell. CatalogScreen places it as the only cell while its state is loading.
 */
package app.ui.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors

internal object ProgressItemContent {

    @Composable
    operator fun invoke(item: LazyGridItemScope) = with(item) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // Uses the primary colour, the same one that marks the selected filter button.
            CircularProgressIndicator(color = AppColors.primary)
        }
    }
}
