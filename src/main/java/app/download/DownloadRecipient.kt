/*
 * Identifies a download recipient by its id and a generation number.
 */
package app.download

public data class DownloadRecipient(
  val id: String,
  val generation: Long,
)
