/*
 * The mirror client UpdateChecker reads manifests through: recover tries the primary, fallback and
 * stored backup URLs with UpdateDownloader.fetchFirstAccepted and reports MatchedResult (the first
 * value not marked rejected, with its URL), RejectedResult (everything read was refused) or
 * LastFailure (nothing could be read).
 */
package app.update

internal sealed interface UpdateFetchResult

/** Every manifest read was refused; the last parsed value. */
internal data class RejectedResult(val value: Any?) : UpdateFetchResult

class DownloadClient(private val downloader: UpdateDownloader) {

    internal suspend fun <T> recover(
        primaryUrl: String,
        fallbackUrls: List<String>,
        backupUrls: List<String>,
        parse: (ByteArray) -> T,
        isRejected: (T) -> Boolean,
    ): UpdateFetchResult =
        when (val result = downloader.fetchFirstAccepted(primaryUrl, fallbackUrls, backupUrls, parse) { !isRejected(it) }) {
            is FetchAccepted<*> -> MatchedResult(result.value, result.url)
            is FetchRejected<*> -> RejectedResult(result.value)
            else -> LastFailure((result as FetchExhausted).failure)
        }
}
