/*
 * Progress state: bytes done and total, rate, optional video position.
 */
package app.download

public data class Downloading(
  val doneBytes: Long,
  val totalBytes: Long,
  val rateBytesPerSec: Long,
  /** Позиция видео в миллисекундах, если известна. */
  val videoMs: Long?
) : DownloadState
