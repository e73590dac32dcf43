/*
 * The player view model's stream refresh path: the item the player plays (currentItem, whose url
 * the player is prepared with), the item the screen has active, the last stream update applied,
 * and the refreshHandler that is offered an update needing confirmation (it returns true when it
 * keeps the PendingAction to run on confirmation; the default keeps nothing, so the update applies
 * at once). TaskContinuation kind 5 offers each update; PendingAction applies it.
 */
package app.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.actions.PendingAction
import stream.StreamRefreshRequest
import stream.StreamUpdate

/** One playable stream: its id, title and url. */
data class PlayerItem(val id: String, val title: String, val url: String)

class PlayerViewModel(item: PlayerItem) : ViewModel() {
    var currentItem by mutableStateOf(item)
    var activeItem by mutableStateOf(item)
    var lastUpdate: StreamUpdate? = null
    val refreshHandler = mutableStateOf<(StreamRefreshRequest, PendingAction) -> Boolean>({ _, _ -> false })

    /**
     * Plays [update]'s url for the item it names under [title]. An update whose item is no longer
     * playing (the player moved on while it waited for confirmation) is dropped.
     */
    fun applyUpdate(update: StreamUpdate, title: String) {
        if (currentItem.id != update.id) return
        lastUpdate = update
        currentItem = PlayerItem(update.id, title, update.url)
        if (activeItem.id == update.id) activeItem = currentItem
    }
}
