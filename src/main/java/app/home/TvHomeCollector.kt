/*
 * Collects one flow per instance and sends its values into HomeViewModel state. kind chooses the
 * handling: a section set refreshes categories, a Unit reloads the whole home screen, and a list
 * replaces the sections state.
 */
package app.home

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.tasks.SuspendTask
import app.content.ContentJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TvHomeCollector(
    val viewModel: HomeViewModel,
    val kind: Int
) : FlowCollector<Any?> {

    // Clears the categories for an empty set, otherwise loads the first page
    suspend fun refreshSections(newSections: Set<*>) {
        if (newSections.isEmpty()) {
            viewModel.categoryState.value = emptyList()
        }
        else {
            // Only page 1 is fetched. A null page leaves the categories as they were.
            val page = viewModel.continueSource.fetchPage(1)
            if (page != null) {
                val keys = page.items
                viewModel.categoryState.value = keys
                // The background task is launched after the new keys are published, so the screen
                // can show them before that work finishes.
                viewModel.viewModelScope.launch(block = SuspendTask(keys, viewModel, null, 26) as suspend CoroutineScope.() -> Unit)
            }
        }
    }

    override suspend fun emit(value: Any?) {
        // The value must match its kind (Set for 0, Unit for 1, List otherwise); a mismatch throws
        // ClassCastException.
        when (this.kind) {
            0 -> refreshSections(value as Set<*>)
            1 -> managers(value as Unit)
            else -> cast(value as List<*>)
        }
    }

    private suspend fun cast(value: List<*>) {
        viewModel.heroState.value = value as List<Any>
    }

    private suspend fun managers(value: Unit) {
        Log.i("TvHomeViewModel", "Возврат из фона: перезагружаю главную")
        // The reload runs in its own coroutine, so emit returns without waiting for it.
        viewModel.viewModelScope.launch(block = ContentJob(false, viewModel, null))
    }

}
