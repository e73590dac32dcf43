/*
 * The downloads screen's deletion, after it has started the removal of a torrent from the cache
 * (ViewerActionRef kind 11): waits for the removal's result and, when the torrent was not removed
 * while its entry is still in the download registry, marks the entry as failed to delete. On every
 * exit, normal or failing, it then clears the state's in-progress deletion. This was kind 27 of the
 * R8-merged CoroutineBlock, written here with the project's own classes.
 */
package app.sync

import app.cache2.ClearResult
import app.download.DownloadEntry
import app.downloads.DownloadViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update

class AwaitDeletionCoroutine(
    private val removal: Deferred<*>,
    private val vm: DownloadViewModel,
    private val item: DownloadEntry,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val status = removal.await()
            // The failure is shown only while the entry is still listed.
            val present = vm.registry.entryFlow.value.any { it.id == item.id }
            if (status != ClearResult.Removed && present) {
                vm.stateFlow.update { it.copy(deleteFailedId = item.id) }
            }
        } finally {
            // A failed or cancelled wait also ends the deletion in progress.
            vm.stateFlow.update { it.copy(deleting = null) }
        }
    }
}
