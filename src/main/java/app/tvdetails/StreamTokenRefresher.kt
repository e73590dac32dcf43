/*
 * Collects the results of a stream token refresh and applies them only if they still match the
 * current screen. emit ignores pending results. It drops any result whose content id, provider id
 * or session version no longer matches the view model. While the stream is still starting, a
 * successful result is only stored as pendingStreamInfo. Otherwise a success revokes the sync and
 * swaps the new stream into the Success UI state, and also into the source state and pending
 * playback when they already hold a refreshed stream. A failure emits any known error message.
 * When sourceUrl is set, it also emits a numbered StreamRefreshFailure on trackEvents.
 */
package app.tvdetails

import android.util.Log
import app.anime.ContentItem
import app.anime.StreamInfo
import app.anime.StreamRefreshed
import app.anime.StreamStarting
import app.result.LoadFailure
import app.result.LoadPending
import app.result.LoadResult
import app.result.LoadSuccess
import app.content.StreamRefreshFailure
import kotlinx.coroutines.flow.FlowCollector

class StreamTokenRefresher(
    val viewModel: TvDetailsViewModel,
    val content: ContentItem,
    val providerId: String,
    val sessionVersion: Long,
    val sourceUrl: String?
) : FlowCollector<LoadResult> {
    override suspend fun emit(value: LoadResult) {
        val result = value
        // Only terminal results go on past this point.
        if (result is LoadPending) return
        val lockState = viewModel
        val uiState = lockState.uiState
        val sourceState = lockState.currentSourceState
        val success = uiState.value as? Success

        val v = success?.content?.id

        if (v != content.id) return
        val detailsRequest = lockState.detailsRequest.value ?: return

        if (detailsRequest.id != providerId) return
        // The stored value is read as a Number and widened to Long, so an Int 3 matches a
        // sessionVersion of 3L.
        val versionState = lockState.elapsedMsState.value as Number
        val currentVersion = versionState.toLong()

        if (sessionVersion != currentVersion) return

        val sessionDetails = sourceState.value
        val isDetails = sessionDetails is StreamStarting

        // In the starting state, results are not applied to the UI. A failure here returns without
        // any message or event.
        if (isDetails) {
            if (result is LoadSuccess) {
                lockState.pendingStreamInfo = result.data as StreamInfo
            }
            result::class.simpleName
            return
        }

        val fileCount = result is LoadSuccess
        if (fileCount) {
            lockState.revokeSync("swap")
            val stats = (result as LoadSuccess).data as StreamInfo
            // copy keeps every other Success field and replaces only the stream.
            val details = success!!.copy(stream = stats)
            uiState.value = details

            // The source state and pending playback are rewritten only when they already hold a
            // refreshed stream, so other source states are left unchanged.
            val refreshed = sourceState.value is StreamRefreshed
            if (refreshed) {
                sourceState.value = StreamRefreshed(stats)
                val size = lockState.pendingPlayback
                lockState.pendingPlayback = size?.copy(stream = stats)
            }

            val sessionCommands = stats.token
            val count = sessionCommands?.length
            // Only the token length is logged, never the token text; a null token logs as null.
            Log.d("TvDetailsViewModel", "Stream token refreshed: token.len=$count")
        } else {
            val skipDuration = result is LoadFailure
            if (skipDuration) {
                val stats = (result as LoadFailure).error
                val creationTasks = TvDetailsViewModel.errorMessage(stats)
                if (creationTasks != null) {
                    lockState.commandChannel.tryEmit(creationTasks)
                }

                val cacheCount = sourceUrl
                if (cacheCount != null) {
                    val seconds = lockState.trackEvents
                    // True exactly when no message was sent to commandChannel above.
                    val unknownError = TvDetailsViewModel.errorMessage(stats) == null
                    // The counter is increased before it is emitted, so each failure event carries
                    // a new number; for example, 4 becomes 5 for this event.
                    val statsSize = lockState.lastPositionMs2 + 1L
                    lockState.lastPositionMs2 = statsSize
                    val c = statsSize
                    val a = cacheCount
                    seconds.tryEmit(StreamRefreshFailure(sessionVersion, c, a, unknownError))
                }

                Log.e("TvDetailsViewModel", "Failed to refresh stream token: ${stats.message}")
            } else {
                // A result that is neither pending, success nor failure throws here.
                throw NoWhenBranchMatchedException()
            }
        }
    }
}
