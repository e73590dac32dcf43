package app.download

/** Ключ источника скачивания. */
public data class DownloadSourceKey(
  public val infoHash: String,
  public val fileIndex: Int,
  public val generation: Long,
)
