/*
 * Wraps one of three suspend jobs in a single object, and run() picks the job by the kind tag set
 * by whichever constructor was used. The first, second and flag fields hold different types for
 * each kind and are cast back in run(). Kind 0 loads the first watchlist page into the view
 * model's state.
 */
package app.downloads

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update
import org.tordelor.torrent.libtorrent.StopPoint
import org.tordelor.torrent.libtorrent.TorrentSession

class WatchlistLoader private constructor(
        private val kind: Int,
        private val first: Any?,
        private val second: Any?,
        private val flag: Boolean
) {
    constructor(first: Deferred<*>, flag: Boolean, second: Deferred<*>) : this(1, first, second, flag)

    internal constructor(session: TorrentSession, entry: StopPoint, flag: Boolean) : this(2, session, entry, flag)

    constructor(refresh: Boolean, viewModel: StateViewModel) : this(0, null, viewModel, refresh)

    /**
     * Kinds 0 and 2 return Unit; kind 1 returns a Boolean.
     */
    suspend fun run(): Any? = when (kind) {
        0 -> loadWatchlist(second as StateViewModel, flag)
        1 -> {
            (first as Deferred<*>).await()
            // The second result only counts when the flag is set
            if (!flag)
                // first is always awaited, but second is never awaited when flag is false.
                true
            else
                (second as Deferred<*>).await() as Boolean
        }
        else -> {
            (first as TorrentSession).forgetStopPoint(
                second as StopPoint,
                flag
            )
            Unit
        }
    }

    private suspend fun loadWatchlist(viewModel: StateViewModel, refresh: Boolean) {
        val ui = viewModel.state
        // Without refresh, isLoading is not raised, yet the update below still sets it to false.
        if (refresh) {
            ui.update { it.copy(isLoading = true) }
        }
        // Pass the current content type
        val filterType = ui.value.contentType
        val response = viewModel.repository.fetchPage(1, contentType = filterType)
        ui.update {
            // Drop the result if another content type was selected meanwhile
            if (it.contentType != filterType) return@update it
            // A null response keeps the existing items and sets an error. Otherwise items, page
            // and hasMore are replaced with this response's data rather than appended.
            if (response == null) {
                it.copy(isLoading = false, error = "Не удалось загрузить список")
            } else {
                it.copy(
                    isLoading = false,
                    items = response.items,
                    page = response.page,
                    hasMore = response.hasMore,
                    error = null
                )
            }
        }
    }
}
