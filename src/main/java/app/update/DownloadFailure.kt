/*
 * Why VerifiedDownloader refused or lost an update download, carried by FailedInstall: the body
 * was longer or shorter than the manifest's sizeBytes, its SHA-256 differed from the manifest's,
 * or reading and writing failed.
 */
package app.update

sealed interface DownloadFailure

/** The body was missing or could not be read. */
data class IoFailure(val message: String?) : DownloadFailure

/** More bytes came (or were announced) than the manifest's sizeBytes. */
data object SizeExceeded : DownloadFailure

/** The body ended with fewer bytes than the manifest's sizeBytes. */
data object SizeMismatch : DownloadFailure

/** The downloaded bytes' SHA-256 is not the manifest's sha256. */
data object HashMismatch : DownloadFailure

/** Writing the partial file or moving it into place failed. */
data class ExceptionFailure(val message: String?) : DownloadFailure
