/*
 * Pairs a transfer id with an optional source key and recipient.
 */
package app.download

public data class DownloadTransfer(
  public val id: String,
  public val key: DownloadSourceKey?,
  public val recipient: DownloadRecipient,
)
