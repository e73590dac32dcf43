/*
 * The row content of a home section whose titles are still on their way: a row of placeholder
 * cards, each drawn by one of ThemeTokens' composable wrappers around HomeRowItemContent.
 * HomeSectionItem remembers one per section index and hands it to the section's LazyRow.
 */
package app.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

class ContinueStatus(private val index: Int) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        val cards = listOf(
            ThemeTokens.TextBody, ThemeTokens.SpacingSmall, ThemeTokens.ShapeSmall, ThemeTokens.ShapeLarge,
            ThemeTokens.ColorSecondary, ThemeTokens.ColorError, ThemeTokens.SpacingLarge,
        )
        // The same six cards as the home screen's placeholderRow.
        scope.items(6, itemContent = cards[index % cards.size] as @Composable LazyItemScope.(Int) -> Unit)
    }
}
