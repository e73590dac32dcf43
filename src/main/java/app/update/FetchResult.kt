/*
 * Results of UpdateDownloader's small-document fetches. readBody gives Fetched (the bytes and the
 * final URL) or FetchFailed with a FetchFailure; fetchFirstAccepted, which tries each mirror in
 * turn, ends in FetchAccepted, FetchRejected (read but refused) or FetchExhausted (nothing read).
 */
package app.update

/** Why one fetch gave no usable body. */
sealed interface FetchFailure

/** The connection or the read failed. */
data class NetworkError(val message: String?) : FetchFailure

/** More than three redirects. */
data object TooManyRedirects : FetchFailure

/** A redirect without a Location, or to a place the host policy refuses. */
data object BadRedirect : FetchFailure

/** A status other than 200 or a followed redirect. */
data class HttpError(val code: Int) : FetchFailure

/** No candidate URL passed the host policy. */
data object NoUsableUrl : FetchFailure

/** The body is larger than the 64 KiB cap. */
data object ResponseTooLarge : FetchFailure

/** What readBody returns for one URL. */
sealed interface FetchResult

data class FetchFailed(val failure: FetchFailure) : FetchResult

class Fetched(val bytes: ByteArray, val url: String) : FetchResult

/** A parsed value the caller accepted, with the URL it came from. */
data class FetchAccepted<T>(val value: T, val url: String)

/** Every readable candidate was refused; the last parsed value. */
data class FetchRejected<T>(val value: T?)

/** No candidate could be read; the last failure. */
data class FetchExhausted(val failure: FetchFailure)
