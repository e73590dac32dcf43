/*
 * Runs one of three suspend bodies, chosen by the `kind` value that the constructor used sets.
 * Kind 0 scrolls an episode list to the selected episode when the details tab shows episodes. Kind
 * 1 prepares and opens a torrent stream under a manager registration, and how that registration
 * closes depends on whether the call was cancelled. Kind 2 forwards to a retrying download. Each
 * branch reads only the fields its own constructor assigned, so the lateinit fields of the other
 * kinds stay unset and must never be touched.
 */
package app.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import app.anime.Episode
import app.tasks.StreamPreparationTask
import app.torrent2.TorrentStreamRequest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tordelor.torrent.libtorrent.DeferredRegistrationClose
import org.tordelor.torrent.libtorrent.IoFailure
import org.tordelor.torrent.libtorrent.ManagerRegistration
import org.tordelor.torrent.libtorrent.RetryingDownloader
import org.tordelor.torrent.libtorrent.TorrentHandleSource
import org.tordelor.torrent.libtorrent.TorrentSession as LibTorrentSession
import java.net.URL
import java.util.concurrent.CancellationException

class EpisodeSelectionCoroutine : suspend (Any?) -> Any? {
    /**
     * 0, 1 or 2, fixed by the constructor; any value other than 0 or 1 falls into the download
     * branch.
     */
    private val kind: Int
    private lateinit var tabState: DetailsTabState
    private lateinit var episodes: List<Episode>
    private lateinit var listState: LazyListState
    private var selectedEpisodeId: String? = null
    private lateinit var session: LibTorrentSession
    private lateinit var request: TorrentStreamRequest
    private lateinit var downloader: RetryingDownloader
    private lateinit var url: URL
    private lateinit var destination: String
    private lateinit var failure: IoFailure
    private var attempt: Int = 0

    constructor(
        tabState: DetailsTabState,
        episodes: List<Episode>,
        listState: LazyListState,
        selectedEpisodeId: String?
    ) {
        kind = 0
        this.tabState = tabState
        this.episodes = episodes
        this.listState = listState
        this.selectedEpisodeId = selectedEpisodeId
    }

    constructor(session: LibTorrentSession, request: TorrentStreamRequest) {
        kind = 1
        this.session = session
        this.request = request
    }

    constructor(
        downloader: RetryingDownloader,
        url: URL,
        destination: String,
        failure: IoFailure,
        attempt: Int
    ) {
        kind = 2
        this.downloader = downloader
        this.url = url
        this.destination = destination
        this.failure = failure
        this.attempt = attempt
    }

    /**
     * Only kind 1 reads p1, which it casts to TorrentHandleSource, so passing any other type there
     * throws ClassCastException.
     */
    override suspend fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Nothing scrolls unless the selected tab is exactly "episode".
                if (tabState.selectedTab.value != "episode") return Unit
                // Gives -1 when no episode id equals selectedEpisodeId.
                val index = episodes.indexOfFirst { it.id == selectedEpisodeId }
                // wait for the next frame
                withFrameNanos { }
                // This check comes after the frame wait, so layoutInfo reflects the current layout
                // when visibility is tested next.
                if (index < 0) return Unit
                // An episode already on screen is left in place so the list does not jump; for
                // example, with rows 10 to 18 visible, index 12 stays put and index 40 is scrolled
                // to.
                if (listState.layoutInfo.visibleItemsInfo.any { it.index == index }) return Unit
                listState.scrollToItem(index)
                return Unit
            }
            1 -> {
                val source = p1 as TorrentHandleSource
                source.updateStatus(null)
                // This branch owns the registration and must close it exactly once, either
                // directly or through the session scope.
                val registration = ManagerRegistration(session.registrations, Any())
                // set once closing is handed to the session scope
                var handedOff = false
                try {
                    // Preparation runs on the session dispatcher and must finish before
                    // openStream, and both calls receive the same registration.
                    withContext(session.dispatcher, StreamPreparationTask(session, source, request, registration))
                    return session.openStream(source, request, registration)
                } catch (e: CancellationException) {
                    handedOff = true
                    registration.closeDeferred = true
                    session.scope.launch(block = DeferredRegistrationClose(registration))
                    throw e
                } finally {
                    // This closes the registration on a normal return or on any other exception;
                    // handedOff stops a second close after the deferred path has run.
                    if (!handedOff) registration.close()
                }
            }
            else -> return downloader.download(url, destination, failure, attempt)
        }
    }
}
