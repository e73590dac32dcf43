/*
 * The main view of the cache window (UiUtils.showCacheState, opened from the settings screen's
 * "Кэш видео" row): how much the torrent cache holds against its limit, a button for the limit that
 * switches the window to the budget choice, and a button that switches it to the confirmation
 * before clearing, with the clear job's state under it. The window keeps screen and returnToClear
 * while it is open, so coming back from the confirmation puts the focus on the clear button again,
 * and coming back from the budget choice on the limit button.
 */
package app.cache.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.cache2.CacheBudgetOptions
import app.content.ClearCacheStatus
import java.util.Locale

@Composable
fun CacheSettingsContent(
    cacheState: CacheState,
    clearState: ClearState,
    budgetOptions: CacheBudgetOptions?,
    budgetFocusRequester: FocusRequester,
    clearFocusRequester: FocusRequester,
    returnToClear: MutableState<Boolean>,
    screen: MutableState<CacheScreen>
) {
    Column(
        modifier = Modifier
            .width(520.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF1E1E1E))
            .padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Кэш видео", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(
            when (cacheState) {
                CacheState.Loading -> "Считаем…"
                CacheStateNone -> "Кэш пуст"
                is CacheReadyState -> "Занято ${gigabytes(cacheState.occupiedBytes)} из " +
                    (cacheState.budgetBytes?.let { gigabytes(it) } ?: "без ограничения")
            },
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 15.sp
        )
        CacheWindowButton(
            title = "Лимит кэша",
            value = budgetOptions?.let { options ->
                options.currentBytes?.let { "${it / 1_073_741_824L} ГБ" } ?: "Не ограничивать"
            } ?: "",
            focusRequester = budgetFocusRequester,
            onClick = {
                returnToClear.value = false
                screen.value = CacheScreen.Budget
            }
        )
        CacheWindowButton(
            title = "Очистить кэш",
            value = when (clearState) {
                ClearCacheStatus.Idle -> ""
                ClearCacheStatus.Clearing -> "Очищаем…"
                ClearCacheStatus.Cleared -> "Кэш очищен"
                ClearCacheStatus.Failed -> "Не удалось очистить"
            },
            focusRequester = clearFocusRequester,
            onClick = {
                returnToClear.value = true
                screen.value = CacheScreen.Clear
            }
        )
    }
    LaunchedEffect(Unit) {
        if (returnToClear.value) clearFocusRequester.requestFocus() else budgetFocusRequester.requestFocus()
    }
}

@Composable
private fun CacheWindowButton(title: String, value: String, focusRequester: FocusRequester, onClick: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = CacheCardDefaults.colors(),
        scale = CacheCardDefaults.scale(),
        border = CacheCardDefaults.border(shape)
    ) {
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp)) {
            Text(text = title)
            if (value.isNotEmpty()) {
                Text(text = value)
            }
        }
    }
}

/** 1 610 612 736 bytes gives "1,5 ГБ" in a Russian locale. */
private fun gigabytes(bytes: Long): String = String.format(Locale.getDefault(), "%.1f ГБ", bytes / 1_073_741_824.0)
