/*
 * The third tab of the My screen: the offline downloads DownloadRegistry holds, each with its
 * poster, title, state, progress and two buttons, "Остановить" and "Удалить". TabsLayout shows it
 * with its two focus requesters: the tab chip's (Up from the list goes back to it) and the list's.
 * The rows follow the layout DownloadListContent records (the poster beside a column of texts,
 * stop and delete in a row under them; delete is disabled while another deletion runs, and the
 * entry whose deletion failed says so). Stopping goes through BackgroundDownloader (the view model's controller) when the
 * entry is the running download, and otherwise marks the entry stopped; deleting goes through
 * DownloadCache, which removes the files and then the entry.
 */
package app.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import app.cache.settings.isEntryKind
import app.download.DownloadEntry
import app.download.DownloadIdle
import app.download.DownloadQueued
import app.download.Downloading
import app.download.StalledUpdate
import app.download.StopCause
import app.torrent.download.TransferKind
import coil3.compose.AsyncImage
import theme.AppColors
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@Composable
fun DownloadsTab(
    tabFocusRequester: FocusRequester,
    contentFocusRequester: FocusRequester,
    viewModel: DownloadViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    DownloadList(
        state,
        tabFocusRequester,
        contentFocusRequester,
        onStop = viewModel::stopDownload,
        onDelete = viewModel::deleteDownload,
    )
}

@Composable
fun DownloadList(
    state: DownloadState,
    tabFocusRequester: FocusRequester,
    contentFocusRequester: FocusRequester,
    onStop: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 40.dp)) {
        if (state.settingEnabled == false) {
            Text("Фоновая загрузка выключена в настройках", color = Color.Gray, fontSize = 14.sp)
        }
        if (state.items.isEmpty()) {
            Text("Загрузок нет", modifier = Modifier.padding(vertical = 24.dp), fontSize = 18.sp)
            return@Column
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(24.dp)) {
            items(state.items, key = { it.id }) { entry ->
                DownloadRow(
                    entry, state,
                    if (entry.id == state.items.first().id) Modifier.focusRequester(contentFocusRequester)
                        .focusProperties { up = tabFocusRequester } else Modifier,
                    onStop, onDelete,
                )
            }
        }
    }
}

@Composable
private fun DownloadRow(
    entry: DownloadEntry,
    state: DownloadState,
    firstButton: Modifier,
    onStop: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    Row(
        modifier = Modifier.padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val subject = entry.subject
        AsyncImage(model = subject.posterUrl, contentDescription = null, modifier = Modifier.size(112.dp, 168.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val episode = subject.episodeNumber?.let { " · ${subject.seasonNumber ?: 1} сезон, $it серия" }.orEmpty()
            Text(subject.title + episode, fontSize = 26.sp)
            Text("Докачка после выхода", color = AppColors.TextSecondary)
            Text(statusText(entry), color = Color.LightGray, fontSize = 14.sp)
            val progress = progressOf(entry)
            if (progress != null) {
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().testTag("download-progress-${entry.id}"),
                )
            }
            if (state.deleteFailedId == entry.id) {
                Text("Не удалось удалить — попробуйте позже", color = Color(0xFFE57373), fontSize = 14.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = { onStop(entry.id) }, modifier = firstButton, enabled = !entry.state.isEntryKind()) {
                    Text("Остановить")
                }
                Button(onClick = { onDelete(entry.id) }, enabled = state.deleting == null) {
                    Text("Удалить")
                }
            }
        }
    }
}

/** The share of bytes on disk, or null when the total is not known yet. */
fun progressOf(entry: DownloadEntry): Float? = when (val s = entry.state) {
    is Downloading -> if (s.totalBytes > 0) (s.doneBytes.toFloat() / s.totalBytes).coerceIn(0f, 1f) else null
    is StalledUpdate -> if (s.totalBytes > 0) ((s.totalBytes - s.remainingBytes).toFloat() / s.totalBytes).coerceIn(0f, 1f) else null
    DownloadQueued -> 1f
    else -> null
}

fun statusText(entry: DownloadEntry): String = when (val s = entry.state) {
    is Downloading -> {
        val percent = if (s.totalBytes > 0) s.doneBytes * 100 / s.totalBytes else 0
        "Загружается: $percent% · ${megabytes(s.doneBytes)} из ${megabytes(s.totalBytes)} МБ" +
            (if (s.rateBytesPerSec > 0) " · ${megabytes(s.rateBytesPerSec)} МБ/с" else "")
    }
    is StalledUpdate -> "Загрузка стоит: раздающие не отвечают"
    DownloadQueued -> "Загружено"
    is DownloadIdle -> "Остановлена: ${s.cause.label}"
    else -> "Ожидает начала"
}

private fun megabytes(bytes: Long): String = "%.1f".format(bytes / (1024.0 * 1024.0))

/**
 * The running download is stopped through the controller (the entry then ends as stopped by the
 * viewer); any other entry that has not ended is marked stopped at once.
 */
fun DownloadViewModel.stopDownload(id: String) {
    if (controller.downloadEntryId == id) {
        controller.stopDownload(TransferKind.Playback)
    } else {
        registry.finish(id, DownloadIdle(StopCause.Viewer))
    }
}

/** Stops the entry if it runs, then deletes its files and the entry; a failure is shown on the row. */
fun DownloadViewModel.deleteDownload(id: String) {
    if (stateFlow.value.deleting != null) return
    stateFlow.update { it.copy(deleting = id, deleteFailedId = null) }
    viewModelScope.launch {
        if (controller.downloadEntryId == id) controller.stopDownload(TransferKind.Playback)
        val deleted = runCatching { cache.delete(id) }.getOrDefault(false)
        stateFlow.update { it.copy(deleting = null, deleteFailedId = if (deleted) null else id) }
    }
}
