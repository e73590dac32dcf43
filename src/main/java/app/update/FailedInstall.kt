/*
 * Status event reporting a failure, carrying the error object as given.
 */
package app.update

data class FailedInstall(
    val error: DownloadFailure
) : UpdateStatusEvent {
    override fun toString(): String = "Failed(error=$error)"
}
