/*
 * Renders one home screen section as a lazy list item: a header with a title and icon, followed by
 * a padded, spaced row whose content comes from a ContinueStatus built for the same index. The
 * index picks the title, the icon and the replace group key. The row content is remembered inside
 * that group, so it is built once per section and reused across recompositions. The companion
 * holds one shared instance per section index.
 */
package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import app.components.SectionHeader

/**
 * Invoked by the lazy list for each composition of the item; the index is fixed at construction.
 */
class HomeSectionItem(val index: Int) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, intValue: Int) {
        // When the changed bits report no parameter change and the composer allows skipping, the
        // whole body is skipped.
        if ((intValue and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val title: String
        val icon: ImageVector
        // Each section keeps its row content in its own replace group
        val groupKey: Int
        // Indexes 0 to 4 map to their own sections; any other index, such as 5 or 99, falls
        // through to the cartoons title, icon and group key.
        when (index) {
            0 -> {
                title = "Популярные сериалы"
                icon = Icons.Filled.PlayArrow
                groupKey = 474110961
            }
            1 -> {
                title = "Популярное аниме"
                icon = Icons.Filled.Star
                groupKey = -805738989
            }
            2 -> {
                title = "Популярные фильмы"
                icon = Icons.Filled.ThumbUp
                groupKey = 981958056
            }
            3 -> {
                title = "Новинки"
                icon = Icons.Filled.Notifications
                groupKey = -297891958
            }
            4 -> {
                title = "Недавно добавленные"
                icon = Icons.Filled.DateRange
                groupKey = -1577741684
            }
            else -> {
                title = "Популярные мультфильмы"
                icon = Icons.Filled.Face
                groupKey = 1437376078
            }
        }
        composableLambdaInstance(0, false, @Composable { SectionHeader(title, icon) }).invoke(composer, 0)
        val padding = PaddingValues(40.dp, 8.dp, 40.dp, 8.dp)
        val spacing = Arrangement.spacedBy(20.dp)
        // Because each index uses a different group key, a remembered ContinueStatus never carries
        // over from one section to another.
        composer.startReplaceGroup(groupKey)
        var content = composer.rememberedValue()
        // Composer.Empty means nothing is stored yet, so the first composition creates
        // ContinueStatus(index) and stores it for later passes.
        if (content === Composer.Empty) {
            content = ContinueStatus(index)
            composer.updateRememberedValue(content)
        }
        composer.endReplaceGroup()
        // The remembered content is passed as the row's item builder, together with the 40 dp
        // horizontal and 8 dp vertical padding and the 20 dp spacing.
        @Suppress("UNCHECKED_CAST")
        val rowContent = content as LazyListScope.() -> Unit
        composableLambdaInstance(0, false, @Composable {
            LazyRow(contentPadding = padding, horizontalArrangement = spacing, content = rowContent)
        }).invoke(composer, 0)
    }

    companion object {
        @JvmField
        val POPULAR_SERIES = HomeSectionItem(0)

        @JvmField
        val POPULAR_ANIME = HomeSectionItem(1)

        @JvmField
        val POPULAR_MOVIES = HomeSectionItem(2)

        @JvmField
        val NEW_RELEASES = HomeSectionItem(3)

        @JvmField
        val RECENTLY_ADDED = HomeSectionItem(4)

        @JvmField
        val POPULAR_CARTOONS = HomeSectionItem(5)

        // The six sections in ThemeTokens' order, which wraps each as a composable lambda.
        @JvmField val shapeMediumContent = POPULAR_SERIES
        @JvmField val colorPrimaryContent = POPULAR_ANIME
        @JvmField val colorSurfaceContent = POPULAR_MOVIES
        @JvmField val textTitleContent = NEW_RELEASES
        @JvmField val textCaptionContent = RECENTLY_ADDED
        @JvmField val spacingMediumContent = POPULAR_CARTOONS
    }
}
