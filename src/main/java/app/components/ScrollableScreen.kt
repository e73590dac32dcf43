/*
 * A full-screen page whose content scrolls in one column (the caller's verticalScroll over
 * scrollState). When the remote moves focus to a row that is not fully on screen, the page scrolls
 * so that the row's top sits at pivot, a fraction of the page's height (0f: the top edge); rows
 * already in view don't move the page. CacheSettingsContent draws the settings list in one.
 */
package app.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ScrollableScreen(scrollState: ScrollState, pivot: Float, content: @Composable () -> Unit) {
    val spec = remember(scrollState, pivot) {
        object : BringIntoViewSpec {
            override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
                if (offset >= 0f && offset + size <= containerSize) 0f else offset - pivot * containerSize
        }
    }
    CompositionLocalProvider(LocalBringIntoViewSpec provides spec) {
        Box(Modifier.fillMaxSize()) { content() }
    }
}
