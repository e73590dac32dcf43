/*
 * Applies values from two flows to DownloadViewModel.stateFlow, with type choosing how: 0 treats
 * the value as the new entry list, and any other type treats it as the settingEnabled flag. Each
 * update reads the current state, builds a copy and retries compareAndSet until no other writer
 * got in between.
 */
package app.downloads

import kotlinx.coroutines.flow.FlowCollector
import app.download.DownloadEntry

class DownloadStateUpdater(
    val viewModel: DownloadViewModel,
    val type: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                val entries = value as List<DownloadEntry>
                val stateFlow = viewModel.stateFlow
                do {
                    val current = stateFlow.value
                    val selected = current.selected
                    // Keep the selection only while its entry is still listed
                    val selectedEntry = if (selected != null &&
                        entries.any { it.id == selected.id && it.state == selected.state }
                    ) selected else null
                    val failedId = current.deleteFailedId
                    // deleteFailedId survives only while some entry has that id. Selection needs
                    // both the same id and the same state, so an entry that changed state clears
                    // selected.
                    val pendingId = if (failedId != null && entries.any { it.id == failedId }) failedId else null
                } while (!stateFlow.compareAndSet(
                        current,
                        current.copy(items = entries, selected = selectedEntry, deleteFailedId = pendingId),
                    )
                )
            }
            else -> {
                val enabled = value as Boolean
                val stateFlow = viewModel.stateFlow
                do {
                    val current = stateFlow.value
                } while (!stateFlow.compareAndSet(current, current.copy(settingEnabled = enabled)))
            }
        }
    }
}
