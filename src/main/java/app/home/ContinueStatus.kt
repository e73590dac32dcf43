/*
 * The row content of a home section whose titles are still on their way: a row of placeholder
 * cards, each drawn by one of ThemeTokens' composable wrappers around HomeRowItemContent.
 * HomeSectionItem remembers one per section index and hands it to the section's LazyRow.
 */
package app.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.currentComposer

class ContinueStatus(private val index: Int) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val cards = listOf(
            ThemeTokens.TextBody, ThemeTokens.SpacingSmall, ThemeTokens.ShapeSmall, ThemeTokens.ShapeLarge,
            ThemeTokens.ColorSecondary, ThemeTokens.ColorError, ThemeTokens.SpacingLarge,
        )
        val card = cards[index % cards.size]
        // The same six cards as the home screen's placeholderRow. The wrapper is called as the
        // compiled lambda it is (a cast to a Kotlin function type would check its arity and fail).
        scope.items(6) { card.invoke(this, it, currentComposer, 0) }
    }
}
