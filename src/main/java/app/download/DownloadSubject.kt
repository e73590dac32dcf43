package app.download

import app.anime.ContentType

/** Данные тайтла, от которого пошло скачивание. */
public data class DownloadSubject(
  public val slug: String,
  public val contentType: ContentType,
  public val title: String,
  public val posterUrl: String?,
  public val seasonNumber: Int?,
  public val episodeNumber: Int?,
  public val episodeTitle: String?,
  /** Позиция, с которой включать скачанное. */
  public val fromPositionMs: Long?,
)
