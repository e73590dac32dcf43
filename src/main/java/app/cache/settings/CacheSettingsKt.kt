/*
 * Builds a TV settings screen from Compose and TV Material3 parts. CacheSettingsScreen collects
 * every setting from SettingsViewModel as state and passes plain values and callbacks to
 * CacheSettingsContent, which draws one clickable SettingItem row per setting. On/off rows call
 * their callback right away. Rows with several choices set a local flag that composes a choice
 * dialog below the list, and picking an option clears the flag before passing the choice on. Each
 * choice dialog marks the current option with a check and moves focus to it when it opens.
 * Playback priority and storage mode rows are shown only when the view model reports support,
 * which arrives here as a non-null value.
 */
package app.cache.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.ClickableSurfaceColors
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.cache2.CacheBudgetOptions as CacheBudget
import app.content.ClearCacheStatus as CacheUsage
import app.components.ScrollableScreen
import app.settings.SlowLoadPatience
import app.ui2.showCacheState as CacheDialog
import app.anime.PlaybackPriority
import app.torrent2.PreparationSetting
import app.torrent2.PlaybackSession as StorageMode

/**
 * The storage-mode dialog offers exactly these two modes, in this order.
 */
val StorageModes: List<StorageMode> = listOf(
	StorageMode.Memory,
	StorageMode.Disk
)
val HighlightColor: Color = Color(0xFFFBBF24)

/**
 * Lists budget.options, where a null option stands for no limit and a number is shown in
 * gigabytes; for example, 16 becomes "16 ГБ". A click passes that option, null included, to
 * onSelect. The dialog does not close itself, so the caller has to stop composing it.
 */
@Composable
fun CacheBudgetDialog(
	budget: CacheBudget,
	onSelect: (Long?) -> Unit,
	onDismiss: () -> Unit
) {
	val focusRequester = remember { FocusRequester() }
	Dialog(onDismissRequest = onDismiss) {
		Column(
			modifier = Modifier.padding(24.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			// The entry equal to budget.selected gets the check mark and the focus requester. The
			// effect below expects such an entry to exist, so that the requester is attached to a
			// row.
			(budget.choices as List<Long?>).forEach { option ->
				SettingItem(
					title = option?.let { "${it / 1_073_741_824L} ГБ" } ?: "Не ограничивать",
					description = "",
					value = if (option == budget.currentBytes) "✓" else "",
					onClick = { onSelect(option) },
					modifier = if (option == budget.currentBytes) Modifier.focusRequester(focusRequester) else Modifier
				)
			}
		}
		// Runs once when the dialog enters composition and puts D-pad focus on the selected entry
		// instead of the first one.
		LaunchedEffect(Unit) { focusRequester.requestFocus() }
	}
}

@Composable
fun ClearCacheDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
	showListDialog(
		title = "Очистить кэш видео?",
		msg = listOf("Видео для просмотра загрузится заново. Сохранённое видео не удалится."),
		confirm = "Очистить",
		onClick = onConfirm,
		onDismiss = onDismiss
	)
}

@Composable
private fun PlaybackPriorityDialog(
	current: PlaybackPriority,
	onSelect: (PlaybackPriority) -> Unit,
	onDismiss: () -> Unit
) {
	val focusRequester = remember { FocusRequester() }
	Dialog(onDismissRequest = onDismiss) {
		Column(
			modifier = Modifier.padding(24.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			// Every PlaybackPriority entry is offered, labelled by its enum name.
			PlaybackPriority.entries.forEach { option ->
				SettingItem(
					title = option.name,
					description = "",
					value = if (option == current) "✓" else "",
					onClick = { onSelect(option) },
					modifier = if (option == current) Modifier.focusRequester(focusRequester) else Modifier
				)
			}
		}
		LaunchedEffect(Unit) { focusRequester.requestFocus() }
	}
}

/**
 * Shared row for the screen and for all dialogs: a full-width clickable surface whose colours,
 * scale and border come from CacheCardDefaults. Title and value are always drawn, even when value
 * is empty. Description is drawn only when it is non-empty, and hint only when it is non-null.
 */
@Composable
private fun SettingItem(
	title: String,
	description: String,
	value: String,
	onClick: () -> Unit,
	hint: String? = null,
	modifier: Modifier = Modifier
) {
	val shape = RoundedCornerShape(12.dp)
	Surface(
		onClick = onClick,
		modifier = modifier.fillMaxWidth(),
		shape = ClickableSurfaceDefaults.shape(shape = shape),
		colors = CacheCardDefaults.colors(),
		scale = CacheCardDefaults.scale(),
		border = CacheCardDefaults.border(RoundedCornerShape(12.dp))
	) {
		Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp)) {
			Text(text = title)
			if (description.isNotEmpty()) {
				Text(text = description)
			}
			Text(text = value)
			if (hint != null) {
				Text(text = hint)
			}
		}
	}
}

@Composable
private fun SlowLoadPatienceDialog(
	current: SlowLoadPatience,
	onSelect: (SlowLoadPatience) -> Unit,
	onDismiss: () -> Unit
) {
	val focusRequester = remember { FocusRequester() }
	Dialog(onDismissRequest = onDismiss) {
		Column(
			modifier = Modifier.padding(24.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			// Labels come from formatPatience, so an entry with null minutes shows the no-limit
			// text.
			SlowLoadPatience.entries.forEach { option ->
				SettingItem(
					title = option.formatPatience(),
					description = "",
					value = if (option == current) "✓" else "",
					onClick = { onSelect(option) },
					modifier = if (option == current) Modifier.focusRequester(focusRequester) else Modifier
				)
			}
		}
		LaunchedEffect(Unit) { focusRequester.requestFocus() }
	}
}

@Composable
private fun StorageModeDialog(
	current: StorageMode,
	onSelect: (StorageMode) -> Unit,
	onDismiss: () -> Unit
) {
	val focusRequester = remember { FocusRequester() }
	Dialog(onDismissRequest = onDismiss) {
		Column(
			modifier = Modifier.padding(24.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			StorageModes.forEach { option ->
				SettingItem(
					title = option.name,
					description = "",
					value = if (option == current) "✓" else "",
					onClick = { onSelect(option) },
					modifier = if (option == current) Modifier.focusRequester(focusRequester) else Modifier
				)
			}
		}
		LaunchedEffect(Unit) { focusRequester.requestFocus() }
	}
}

/**
 * Each collectAsState subscribes to a view model flow, so any change recomposes the content with
 * fresh values. The toggle lambdas send the negation of the value read in this composition; for
 * example, autoplay true sends setAutoplay(false).
 */
@Composable
fun CacheSettingsScreen(
	onAboutClick: () -> Unit,
	onBack: () -> Unit,
	modifier: Modifier = Modifier,
	viewModel: SettingsViewModel = viewModel()
) {
	val autoplay by viewModel.autoplay.collectAsState()
	val subtitles by viewModel.subtitles.collectAsState()
	val userProfile by viewModel.userProfile.collectAsState()
	val cacheState by viewModel.cacheState.collectAsState()
	val cacheBudget by viewModel.cacheBudgetOptions.collectAsState()
	val cacheUsage by viewModel.clearCacheStateFlow.collectAsState()
	val backgroundDownload by viewModel.backgroundDownload.collectAsState()
	val pagePreparation by viewModel.pagePreparation.collectAsState()
	val nextEpisodePreparation by viewModel.nextEpisodePreparation.collectAsState()
	val playbackPriority by viewModel.playbackPriority.collectAsState()
	val slowLoadPatience by viewModel.slowLoadPatience.collectAsState()
	val storageMode by viewModel.storageMode.collectAsState()
	// When the view model reports no support, playback priority and storage mode are passed as
	// null, which hides their rows and dialogs. Confirming logout calls onBack.
	CacheSettingsContent(
		autoplay = autoplay,
		subtitles = subtitles,
		userProfileState = userProfile,
		cacheState = cacheState,
		cacheBudget = cacheBudget,
		backgroundDownload = backgroundDownload,
		pagePreparation = pagePreparation,
		nextEpisodePreparation = nextEpisodePreparation,
		onCacheWindowOpened = viewModel::cacheWindowOpened,
		cacheUsage = cacheUsage,
		onCacheBudgetSelect = { viewModel.setCacheBudget(it ?: -1L) },
		playbackPriority = playbackPriority.takeIf { viewModel.playbackPrioritySupported },
		onPlaybackPrioritySelect = viewModel::setPlaybackPriority,
		slowLoadPatience = slowLoadPatience,
		onSlowLoadPatienceSelect = viewModel::setSlowLoadPatience,
		storageMode = storageMode.takeIf { viewModel.storageModeSupported },
		onStorageModeSelect = viewModel::setStorageMode,
		onAutoplayToggle = { viewModel.setAutoplay(!autoplay) },
		onSubtitlesToggle = { viewModel.setSubtitles(!subtitles) },
		onBackgroundDownloadToggle = { viewModel.setBackgroundDownload(!backgroundDownload) },
		onPagePreparationToggle = { viewModel.togglePagePreparation(pagePreparation) },
		onNextEpisodePreparationToggle = { viewModel.toggleNextEpisodePreparation(nextEpisodePreparation) },
		onClearCache = { viewModel.clearCache() },
		onLogout = onBack,
		onAboutClick = onAboutClick,
		modifier = modifier
	)
}

/**
 * Holds no setting state of its own, only dialog flags and focus. All setting values come in as
 * parameters and every change goes out through a callback, so any caller can drive it.
 */
@Composable
fun CacheSettingsContent(
	autoplay: Boolean,
	subtitles: Boolean,
	userProfileState: UserProfileState,
	onAutoplayToggle: () -> Unit,
	onSubtitlesToggle: () -> Unit,
	backgroundDownload: Boolean,
	onBackgroundDownloadToggle: () -> Unit,
	pagePreparation: PreparationSetting,
	nextEpisodePreparation: PreparationSetting,
	onPagePreparationToggle: () -> Unit,
	onNextEpisodePreparationToggle: () -> Unit,
	onLogout: () -> Unit,
	onAboutClick: () -> Unit,
	modifier: Modifier = Modifier,
	cacheState: CacheUiState,
	cacheBudget: CacheBudget?,
	onClearCache: () -> Unit,
	onCacheWindowOpened: () -> Unit,
	cacheUsage: CacheUsage,
	onCacheBudgetSelect: (Long?) -> Unit,
	playbackPriority: PlaybackPriority?,
	onPlaybackPrioritySelect: (PlaybackPriority) -> Unit,
	slowLoadPatience: SlowLoadPatience,
	onSlowLoadPatienceSelect: (SlowLoadPatience) -> Unit,
	storageMode: StorageMode?,
	onStorageModeSelect: (StorageMode) -> Unit
) {
	val focusRequester = remember { FocusRequester() }
	// Initial focus is requested only once, also after the screen is recreated
	var initialFocusDone by rememberSaveable { mutableStateOf(false) }
	// The effect runs again each time the content re-enters composition. Only the saved flag stops
	// it from moving focus back to the first row.
	LaunchedEffect(Unit) {
		if (!initialFocusDone) {
			focusRequester.requestFocus()
			initialFocusDone = true
		}
	}
	// These dialog flags use plain remember, so a dialog that was open is not restored after
	// recreation, unlike initialFocusDone.
	var showPriorityDialog by remember { mutableStateOf(false) }
	var showPatienceDialog by remember { mutableStateOf(false) }
	var showStorageDialog by remember { mutableStateOf(false) }
	var showCacheDialog by remember { mutableStateOf(false) }
	// Attached to the cache row so that focus can be returned there when the cache dialog closes.
	val cacheFocusRequester = remember { FocusRequester() }
	var showLogoutDialog by remember { mutableStateOf(false) }
	val scrollState = rememberScrollState()
	ScrollableScreen(scrollState, 0f) {
		Column(
			modifier = modifier
				.fillMaxSize()
				.verticalScroll(scrollState)
				.padding(horizontal = 48.dp, vertical = 32.dp),
			verticalArrangement = Arrangement.spacedBy(12.dp)
		) {
			// Carries the initial-focus requester, so this first row is focused when the screen
			// first appears.
			SettingItem(
				title = "Автовоспроизведение",
				description = "",
				value = if (autoplay) "Вкл" else "Выкл",
				onClick = onAutoplayToggle,
				modifier = Modifier.focusRequester(focusRequester)
			)
			SettingItem(
				title = "Субтитры",
				description = "",
				value = if (subtitles) "Вкл" else "Выкл",
				onClick = onSubtitlesToggle
			)
			SettingItem(
				title = "Фоновая загрузка",
				description = "",
				value = if (backgroundDownload) "Вкл" else "Выкл",
				onClick = onBackgroundDownloadToggle
			)
			// The preparation rows show only the enabled field. On toggle, the whole
			// PreparationSetting is handed back to the view model by the screen's lambda.
			SettingItem(
				title = "Подготовка страниц",
				description = "",
				value = if (pagePreparation.enabled) "Вкл" else "Выкл",
				onClick = onPagePreparationToggle
			)
			SettingItem(
				title = "Подготовка следующей серии",
				description = "",
				value = if (nextEpisodePreparation.enabled) "Вкл" else "Выкл",
				onClick = onNextEpisodePreparationToggle
			)
			// Null means the option is unsupported, so the row is left out entirely rather than
			// disabled.
			if (playbackPriority != null) {
				SettingItem(
					title = "Приоритет воспроизведения",
					description = "",
					value = playbackPriority.name,
					onClick = { showPriorityDialog = true }
				)
			}
			SettingItem(
				title = "Ожидание медленной загрузки",
				description = "",
				value = slowLoadPatience.formatPatience(),
				onClick = { showPatienceDialog = true }
			)
			if (storageMode != null) {
				SettingItem(
					title = "Хранение видео",
					description = "",
					value = storageMode.name,
					onClick = { showStorageDialog = true }
				)
			}
			// onCacheWindowOpened runs on every open, before the flag is set that composes the
			// cache dialog.
			SettingItem(
				title = "Кэш видео",
				description = "",
				value = "",
				onClick = {
					onCacheWindowOpened()
					showCacheDialog = true
				},
				modifier = Modifier.focusRequester(cacheFocusRequester)
			)
			SettingItem(
				title = "О приложении",
				description = "",
				value = "",
				onClick = onAboutClick
			)
			// Logout goes through a confirmation dialog, and onLogout runs only after the user
			// confirms.
			SettingItem(
				title = "Выйти",
				description = "",
				value = "",
				onClick = { showLogoutDialog = true }
			)
		}
	}
	// The null check is repeated because the dialog needs a non-null current value. If support
	// disappears while the flag is still set, the dialog is simply not composed.
	if (showPriorityDialog && playbackPriority != null) {
		PlaybackPriorityDialog(
			current = playbackPriority,
			onSelect = {
				showPriorityDialog = false
				onPlaybackPrioritySelect(it)
			},
			onDismiss = { showPriorityDialog = false }
		)
	}
	// Selecting clears the flag first and then passes the choice on, so the dialog leaves
	// composition on the next recomposition.
	if (showPatienceDialog) {
		SlowLoadPatienceDialog(
			current = slowLoadPatience,
			onSelect = {
				showPatienceDialog = false
				onSlowLoadPatienceSelect(it)
			},
			onDismiss = { showPatienceDialog = false }
		)
	}
	if (showStorageDialog && storageMode != null) {
		StorageModeDialog(
			current = storageMode,
			onSelect = {
				showStorageDialog = false
				onStorageModeSelect(it)
			},
			onDismiss = { showStorageDialog = false }
		)
	}
	if (showCacheDialog) {
		CacheDialog(
			cacheState,
			cacheBudget,
			cacheUsage,
			onClearCache,
			onCacheBudgetSelect,
			{
				// Clears the flag and returns D-pad focus to the cache row the dialog was opened
				// from.
				showCacheDialog = false
				cacheFocusRequester.requestFocus()
			}
		)
	}
	// onLogout runs after the flag is cleared, so the dialog is gone whatever the callback does
	// next.
	if (showLogoutDialog) {
		showListDialog(
			title = "Выйти из аккаунта?",
			msg = listOf("Чтобы вернуться, придётся заново активировать телевизор: войти в аккаунт на сайте и ввести код с экрана."),
			confirm = "Выйти",
			onClick = {
				showLogoutDialog = false
				onLogout()
			},
			onDismiss = { showLogoutDialog = false }
		)
	}
}

/**
 * Null minutes means no limit; for example, minutes = 10 gives "10 мин". The list row and the
 * patience dialog both use this, so they show the same text.
 */
fun SlowLoadPatience.formatPatience(): String = minutes?.let { "$it мин" } ?: "Не ограничивать"

/**
 * White-based clickable colours: the container is at 15% alpha at rest and 25% when focused or
 * pressed, and the content is white in every state.
 */
@Composable
fun fieldColors(): ClickableSurfaceColors {
	val surfaceColor = Color.White
	return ClickableSurfaceDefaults.colors(
		containerColor = surfaceColor.copy(alpha = 0.15f),
		contentColor = surfaceColor,
		focusedContainerColor = surfaceColor.copy(alpha = 0.25f),
		focusedContentColor = surfaceColor,
		pressedContainerColor = surfaceColor.copy(alpha = 0.25f),
		pressedContentColor = surfaceColor
	)
}
