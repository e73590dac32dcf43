/*
 * Defines a full-width lazy-grid item that shows a centered progress spinner in the accent color,
 * appended after catalog cells while more are loading.
 */
package app.files.ui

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

/**
 * It takes no index, so it suits a single scope.item call rather than scope.items.
 */
val IconItemContent: @Composable LazyGridItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth(1f).padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = AppColors.Accent)
    }
}
