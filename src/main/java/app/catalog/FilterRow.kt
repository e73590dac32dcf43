/*
 * One row of the filter panel's list of filters (ListItemContent variant 2): the filter's name over
 * the value chosen for it ("Все" when none), drawn highlighted while its values are open and in the
 * accent colour while it holds a choice. selectedOptionId reads the chosen value of a filter out of
 * the section's state, and label names a filter as the screens show it.
 */
package app.catalog

import account.SectionCatalogUiState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.FilterKind
import theme.AppColors

/** The name of a filter as the screens show it. */
val FilterKind.label: String
    get() = when (this) {
        FilterKind.GENRE -> "Жанр"
        FilterKind.YEAR -> "Год"
        FilterKind.QUALITY -> "Качество"
        FilterKind.STATUS -> "Статус"
        FilterKind.TYPE -> "Тип"
        FilterKind.SORT -> "Сортировка"
    }

/** The value chosen for a filter; the type filter is the section's kind, or its anime type where it has no kinds. */
fun selectedOptionId(state: SectionCatalogUiState, kind: FilterKind): String? = when (kind) {
    FilterKind.GENRE -> state.selectedGenre
    FilterKind.YEAR -> state.selectedYear
    FilterKind.QUALITY -> state.selectedQuality
    FilterKind.STATUS -> state.selectedStatus
    FilterKind.TYPE -> if (state.filters?.kinds.isNullOrEmpty()) state.selectedAnimeType else state.selectedKind
    FilterKind.SORT -> state.selectedSort
}

/** The row of one filter; onClick opens or closes its values, onFocused is told when it takes focus. */
@Composable
fun FilterRow(
    label: String,
    selectedLabel: String?,
    isOpen: Boolean,
    hasSelection: Boolean,
    onClick: () -> Unit,
    onFocused: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) onFocused() },
    ) {
        Column(
            Modifier.background(if (isOpen) AppColors.highlight else Color.Transparent)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(label, fontSize = 14.sp)
            Text(
                selectedLabel ?: "Все",
                color = if (hasSelection) AppColors.Primary else AppColors.TextSecondary,
                fontSize = 12.sp,
            )
        }
    }
}
