/*
 * Renders one row of the downloads list for a given index: a poster, a column of texts built from
 * the entry's UI model and details, and a row of stop and delete buttons. Everything the row needs
 * comes in through the constructor, so one instance serves every index and only index picks the
 * entry. Control runs straight down through three nested nodes (outer row, column, action row),
 * which are all closed together at the end. Buttons appear only for keys in activeKeys. Their
 * clicks hand the bare entry id to onStop or onDelete, while deleteFailedId and deleting in
 * actions decide the error text and whether delete is enabled.
 */
package app.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import app.ui.toDownloadUiModel
import coil3.compose.AsyncImage
import theme.AppColors
import app.actions.KeyEventHandler
import app.player.KeyEventFocusHandler
import app.download.DownloadEntry

/**
 * The content of a lazy list's item at an index, taking the item scope and the index;
 * items[index] throws if items has no entry at that index.
 */
class DownloadListContent(
    val items: List<DownloadEntry>,
    val actions: DownloadState,
    val activeKeys: ArrayList<String>,
    val itemFocusRequesters: Map<String, FocusRequester>,
    val lastItemKeys: ArrayList<String>,
    val firstFocusRequester: FocusRequester,
    val lastFocusRequester: FocusRequester,
    val onStop: (String) -> Unit,
    val onDelete: (String) -> Unit,
    val scope: MutableState<String>,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val entry = items[index]
        val ui = entry.toDownloadUiModel()
        val details = entry.subject
        val entryId = entry.id
        val padding = 16.dp
        val base = Modifier
        val paddedModifier = base.padding(vertical = padding)
        val centerVertically = Alignment.CenterVertically

        // Outer row node
        Row(paddedModifier, Arrangement.spacedBy(24.dp), centerVertically) {
            AsyncImage(details.posterUrl, null, base.size(112.dp, 168.dp))

            // Column node with the texts and the action row
            Column(Modifier.weight(1f), Arrangement.spacedBy(8.dp), Alignment.Start) {
                Text(details.title, fontSize = 26.sp)
                val size = ui.size
                if (size != null) {
                    Text(size)
                }
                val secondaryColor = AppColors.Secondary
                Text("Докачка после выхода", color = secondaryColor)
                val speed = ui.speed
                if (speed != null) {
                    Text(speed, color = secondaryColor)
                }
                Text(ui.status)
                val progress = ui.progress
                if (progress != null) {
                    // The provider lambda captures fraction and is rebuilt only when fraction
                    // changes; otherwise the earlier lambda is used.
                    val fraction = progress.toFloat()
                    val progressProvider = remember(fraction) { { fraction } }
                    // The tag embeds the entry id, so id 42 gives download-progress-42.
                    LinearProgressIndicator(
                        progress = progressProvider,
                        modifier = base.fillMaxWidth().testTag("download-progress-$entryId"),
                    )
                }
                val eta = ui.eta
                if (eta != null) {
                    Text(eta, color = secondaryColor)
                }
                val lastError = ui.lastError
                if (lastError != null) {
                    Text(lastError)
                }
                // Only the entry whose id equals actions.deleteFailedId shows this text;
                // DownloadStateUpdater resets deleteFailedId to null once that id leaves the list.
                if (actions.deleteFailedId == entryId) {
                    Text("Не удалось удалить — попробуйте позже")
                }

                // Row node with the action buttons
                Row(base, Arrangement.spacedBy(padding), centerVertically) {
                    // Each pair yields a key of the form entry id, colon, action id, so entry a7 gives a7:stop
                    // and a7:delete; a button is emitted only when activeKeys contains that key.
                    for ((id, label) in listOf(
                        Pair("stop", "Остановить"),
                        Pair("delete", "Удалить"),
                    )) {
                        val key = "$entryId:$id"
                        if (activeKeys.contains(key)) {
                            // Stop is always enabled; delete is enabled only while actions.deleting is null.
                            val isEnabled = id == "stop" || actions.deleting == null
                            // Only the key equal to the first of lastItemKeys also gets firstFocusRequester;
                            // every other key chains base.
                            val focusModifier = base.focusRequester(itemFocusRequesters.getValue(key))
                                .then(
                                    if (key == lastItemKeys.firstOrNull()) {
                                        base.focusRequester(firstFocusRequester)
                                    } else {
                                        base
                                    }
                                )
                            val lastRequester = lastFocusRequester
                            // KeyEventFocusHandler (left goes to lastRequester) is rebuilt only when
                            // lastRequester changes; the focus handler below follows the same rule based on
                            // key (a focused button records its key in scope).
                            val focusHandler = remember(lastRequester) { KeyEventFocusHandler(lastRequester, 1) }
                            val focusHandledModifier = focusModifier.focusProperties { focusHandler(this as FocusProperties) }
                            val keyHandler = remember(key) { KeyEventHandler(key, 3, scope) }
                            val buttonModifier = focusHandledModifier.onFocusChanged { keyHandler(it as FocusState) }
                            val stop = onStop
                            val delete = onDelete
                            // The click lambda is rebuilt when id, onStop, entry or onDelete changes.
                            val onClick = remember(id, stop, entry, delete) {
                                // Passes entry.id rather than the composite key, so for a7:delete onDelete
                                // receives a7.
                                val click: () -> Unit = {
                                    when (id) {
                                        "stop" -> stop(entry.id)
                                        "delete" -> delete(entry.id)
                                    }
                                }
                                click
                            }
                            Button(onClick, buttonModifier, enabled = isEnabled) {
                                Text(label)
                            }
                        }
                    }
                }
            }
        }
    }
}
