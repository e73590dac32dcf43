/*
 * Shows a row of three clickable tab chips above the body of the selected tab. Tab turns its own
 * focus flag and the selected flag into one TabLook. It uses that look's color for every surface
 * state and publishes the look under TabLookKey. TabsLayout owns the selected index and two focus
 * requesters and hands both requesters to DownloadsTab.
 */
package app.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.anime.ContentItem

/** Semantics key exposing the current look of a tab. */
val TabLookKey = SemanticsPropertyKey<TabLook>("MyTabLook")

/**
 * Compose Tab.
 */
@Composable
fun Tab(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The flag is remembered so it survives recomposition, and onFocusChanged below is the only
    // thing that sets it.
    val hovered = remember { mutableStateOf(false) }
    // Focus is checked before selection, so a focused tab that is also selected resolves to
    // FocusedOpen, while an unfocused, unselected tab resolves to Idle.
    val resolved = when {
        hovered.value && selected -> TabLook.FocusedOpen
        hovered.value -> TabLook.Focused
        selected -> TabLook.Open
        else -> TabLook.Idle
    }
    // Container, focused and pressed colors all get the same value, which cancels the surface's
    // own focus and press tinting, so the color depends only on the resolved look.
    Surface(
        onClick = onClick,
        modifier = modifier
            .onFocusChanged { hovered.value = it.isFocused }
            .semantics { this[TabLookKey] = resolved },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = resolved.color,
            focusedContainerColor = resolved.color,
            pressedContainerColor = resolved.color,
        ),
    ) {
        Text(text = title)
    }
}

/**
 * Compose row with chips for each tab, and the contents of the selected tab below it.
 */
@Composable
fun TabsLayout(
    modifier: Modifier,
    myListContent: @Composable () -> Unit,
    historyContent: @Composable () -> Unit,
) {
    val tabFocusRequester = remember { FocusRequester() }
    val contentFocusRequester = remember { FocusRequester() }
    // rememberSaveable keeps the index across configuration changes; it starts at 0, the first
    // tab, and only the tab clicks below change it.
    val selectedTab = rememberSaveable { mutableIntStateOf(0) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(start = 56.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp, vertical = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Tab(
                "\u041c\u043e\u0439 \u0441\u043f\u0438\u0441\u043e\u043a",
                selectedTab.intValue == 0,
                { selectedTab.intValue = 0 },
            )
            Tab(
                "\u0418\u0441\u0442\u043e\u0440\u0438\u044f",
                selectedTab.intValue == 1,
                { selectedTab.intValue = 1 },
            )
            // Only this third chip carries tabFocusRequester, so the same requester passed to
            // DownloadsTab refers to this chip.
            Tab(
                "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0438",
                selectedTab.intValue == 2,
                { selectedTab.intValue = 2 },
                Modifier.focusRequester(tabFocusRequester),
            )
        }
        // Indices 0, 1 and 2 follow the row order, and the when has no else branch, so any other
        // value shows no body.
        when (selectedTab.intValue) {
            0 -> myListContent()
            1 -> historyContent()
            2 -> DownloadsTab(tabFocusRequester, contentFocusRequester)
        }
    }
}

/**
 * Both MyListTab and HistoryTab receive onContentClick, while the third tab's body gets no click
 * callback.
 */
@Composable
fun Tabs(
    onContentClick: (ContentItem, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    TabsLayout(
        modifier = modifier,
        myListContent = { MyListTab(onContentClick) },
        historyContent = { HistoryTab(onContentClick) },
    )
}
