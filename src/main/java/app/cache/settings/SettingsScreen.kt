/*
 * Draws the settings page as one vertically scrolling column: an optional profile card, toggle
 * rows, info cards for download waiting, storage mode and video cache, a background-loading
 * section, an about button and a final tinted tile. Every value arrives through the constructor,
 * and invoke only reads it, while toggles hand off to the caller's callbacks. Clicks on cards and
 * buttons raise one of several MutableState flags to true. Nothing here ever sets them back to
 * false, so resetting them is up to whoever holds those states.
 */
package app.cache.settings

import app.anime.NextEpisodeInfo
import app.torrent2.PlaybackSession
import app.torrent2.PreparationSetting
import app.settings.SlowLoadPatience
import theme.AppColors
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ClickableSurfaceShape
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import org.tordelor.torrent.libtorrent.ActionButton
import org.tordelor.tv.R

/**
 * Implements a composable function type, so an instance can go wherever a composable () -> Unit is
 * expected and is drawn by calling it. profileState and cacheStatus are typed by interfaces, and
 * only their ProfileSuccessState and CacheReadyState forms change the output.
 */
class SettingsScreen(
    private val modifier: Modifier,
    private val scrollState: ScrollState,
    private val profileState: UserProfileState,
    private val autoPlay: Boolean,
    private val onAutoPlayToggle: () -> Unit,
    private val subtitlesByDefault: Boolean,
    private val onSubtitlesToggle: () -> Unit,
    private val nextEpisode: NextEpisodeInfo?,
    private val downloadStatus: SlowLoadPatience,
    private val cacheMode: PlaybackSession?,
    private val cacheStatus: CacheState,
    private val onClearCache: () -> Unit,
    private val clearModifier: FocusRequester,
    private val resumeAfterExit: Boolean,
    private val onResumeToggle: () -> Unit,
    private val preparing: PreparationSetting,
    private val onPrepareAction: () -> Unit,
    private val nextSeriesPreparing: PreparationSetting,
    private val onNextSeriesAction: () -> Unit,
    private val aboutModifier: FocusRequester,
    private val aboutVisible: MutableState<Boolean>,
    private val onAboutClick: () -> Unit,
    private val loadingUpdate: MutableState<Boolean>,
    private val waitState: MutableState<Boolean>,
    private val storageState: MutableState<Boolean>,
    private val videoCacheState: MutableState<Boolean>,
    private val aboutTitleState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The first start padding sits outside verticalScroll, so its 56dp stays fixed while the
        // inner paddings scroll with the content; the left inset totals 56 + 24 = 80dp, and the
        // 40dp top and bottom scroll away.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(AppColors.Background)
                .padding(start = 56.dp)
                .verticalScroll(scrollState)
                .padding(start = 24.dp, top = 40.dp, end = 80.dp, bottom = 40.dp)
        ) {
            Text(
                text = "Настройки",
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
            // After the title gap, the profile card appears only when profileState is a
            // ProfileSuccessState; any other state skips both the card and its trailing 24dp
            // spacer.
            Spacer(modifier = Modifier.height(32.dp))
            (profileState as? ProfileSuccessState)?.let { s3 ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.CardBackground)
                        .padding(horizontal = 24.dp, vertical = 20.dp)
                ) {
                    Text(
                        text = s3.profile.username,
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(
                        modifier = Modifier
                            .height(4.dp)
                    )
                    Text(
                        text = s3.profile.email,
                        color = AppColors.TextSecondary,
                        fontSize = 14.sp
                    )
                }
                Spacer(
                    modifier = Modifier
                        .height(24.dp)
                )
            }
            // Toggle rows show the flag passed in and report taps through the callback; the shown
            // value changes only when a new instance is composed with a new flag.
            SheetContentRow(
                title = "Автовоспроизведение",
                description = "Автоматически воспроизводить похожий контент по окончании просмотра",
                checked = autoPlay,
                onToggle = onAutoPlayToggle
            )
            Spacer(
                modifier = Modifier
                    .height(24.dp)
            )
            SheetContentRow(
                title = "Субтитры",
                description = "Показывать субтитры по умолчанию при воспроизведении",
                checked = subtitlesByDefault,
                onToggle = onSubtitlesToggle
            )
            Spacer(
                modifier = Modifier
                    .height(24.dp)
            )
            // The next-episode card is drawn only when nextEpisode is non-null, and its spacer
            // goes with it, so no empty gap is left.
            nextEpisode?.let { info ->
                val cardShape = RoundedCornerShape(12.dp)
                // remember has no keys, so this lambda is built once and keeps writing to the
                // loadingUpdate object captured on first composition, even if a different state is
                // passed later; the later keyless remembers behave the same way.
                val onNextEpisodeClick = remember { { loadingUpdate.value = true } }
                // The same rounded shape is given for every interaction state, so focus and press
                // change colour, scale and border but never the outline.
                Surface(
                    onClick = onNextEpisodeClick,
                    modifier = Modifier.fillMaxWidth(),
                    shape = ClickableSurfaceShape(cardShape, cardShape, cardShape, cardShape, cardShape),
                    colors = settingsSurfaceColors(),
                    scale = settingsSurfaceScale(),
                    border = settingsSurfaceBorder(RoundedCornerShape(12.dp)),
                    content = { NextEpisodeCardContent(info) })
                Spacer(
                    modifier = Modifier
                        .height(24.dp)
                )
            }
            // A null waitLimit picks the wait-as-long-as-needed text and any set limit picks the
            // do-not-wait-longer text. waitLimitLabel supplies the value shown beside it.
            val cacheReadyText = if (downloadStatus.minutes == null)
                "Ждём загрузку, сколько понадобится"
            else "Дольше этого загрузку не ждём"
            val onWaitClick = remember { { waitState.value = true } }
            InfoCard(
                "Ожидание загрузки",
                cacheReadyText,
                waitLimitLabel(downloadStatus),
                onWaitClick
            )
            Spacer(
                modifier = Modifier
                    .height(24.dp)
            )
            // The storage card exists only while cacheMode is set. DISK and MEMORY each pick a
            // description and a value label, and only DISK adds a wear warning as the fifth
            // argument.
            cacheMode?.let {
                val dialogText = when (it) {
                    PlaybackSession.Disk -> "Меньше подгрузок при медленной сети."
                    PlaybackSession.Memory -> "Почти не пишет на накопитель"
                }
                val cacheDescription = when (it) {
                    PlaybackSession.Disk -> "На накопителе"
                    PlaybackSession.Memory -> "В памяти"
                }
                val onStorageClick = remember { { storageState.value = true } }
                // Inside this block the local name shadows the cacheStatus constructor value, so
                // here it means the warning text, which is null for MEMORY.
                val cacheStatus = when (it) {
                    PlaybackSession.Disk -> "Изнашивает память устройства"
                    PlaybackSession.Memory -> null
                }
                InfoCard(
                    "Хранение при просмотре",
                    dialogText,
                    cacheDescription,
                    onStorageClick,
                    cacheStatus
                )
                Spacer(
                    modifier = Modifier
                        .height(24.dp)
                )
            }
            // Only a CacheReadyState yields a size text, built from the occupied bytes and a
            // budget that may be null; every other state falls back to an empty string.
            val cacheState = (cacheStatus as? CacheReadyState)?.let {
                formatCacheSize(it.occupiedBytes, it.budgetBytes)
            } ?: ""
            // Keyed on onClearCache, so passing a new callback rebuilds the lambda; clearing runs
            // first and the videoCacheState flag is raised afterwards.
            val onCacheClick = remember(onClearCache) {
                {
                    onClearCache()
                    videoCacheState.value = true
                }
            }
            // Attaching clearModifier lets the caller move focus to this card; the card must be
            // composed before requestFocus is called on that FocusRequester.
            InfoCard(
                "Кэш видео",
                "Временные данные просмотра",
                cacheState,
                onCacheClick,
                modifier = Modifier.focusRequester(clearModifier)
            )
            Spacer(
                modifier = Modifier
                    .height(24.dp)
            )
            // Heading for the rows that control loading outside playback.
            Text(
                text = "Фоновая загрузка",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(
                modifier = Modifier
                    .height(16.dp)
            )
            SheetContentRow(
                title = "Докачка после выхода",
                description = "Фильм загружается и после выхода из плеера",
                checked = resumeAfterExit,
                onToggle = onResumeToggle
            )
            Spacer(
                modifier = Modifier
                    .height(24.dp)
            )
            // Each preparation row is shown only when its setting is enabled, and its switch
            // reflects available, not enabled; the next-series row follows the same rule.
            if (preparing.enabled) {
                SheetContentRow(
                    title = "Подготовка на странице",
                    description = "Готовим видео к просмотру, пока открыта страница фильма",
                    checked = preparing.available,
                    onToggle = onPrepareAction
                )
                Spacer(
                    modifier = Modifier
                        .height(24.dp)
                )
            }
            if (nextSeriesPreparing.enabled) {
                SheetContentRow(
                    title = "Следующая серия",
                    description = "Готовим следующую серию заранее",
                    checked = nextSeriesPreparing.available,
                    onToggle = onNextSeriesAction
                )
                Spacer(
                    modifier = Modifier
                        .height(24.dp)
                )
            }
            val aboutTitle = stringResource(R.string.about_title)
            val aboutButtonModifier = Modifier.focusRequester(aboutModifier)
            // Keyed on both the state and the callback, so changing either rebuilds it;
            // onAboutClick runs before aboutVisible turns true.
            val onAboutButtonClick = remember(aboutVisible, onAboutClick) {
                {
                    onAboutClick()
                    aboutVisible.value = true
                }
            }
            ActionButton(aboutTitle, onAboutButtonClick, aboutButtonModifier, fullWidth = true)
            Spacer(
                modifier = Modifier
                    .height(24.dp)
            )
            // The closing tile has empty content, so it shows only its accent tint, 0.15 alpha at
            // rest and 0.3 when focused or pressed, plus the shared border and scale; clicking it
            // raises aboutTitleState.
            val onLastButtonClick = remember { { aboutTitleState.value = true } }
            Surface(
                onClick = onLastButtonClick,
                shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = AppColors.Accent.copy(alpha = 0.15f),
                    focusedContainerColor = AppColors.Accent.copy(alpha = 0.3f),
                    pressedContainerColor = AppColors.Accent.copy(alpha = 0.3f)
                ),
                scale = settingsSurfaceScale(),
                border = settingsSurfaceBorder(RoundedCornerShape(12.dp)),
                content = {})
        }
    }
}
