/*
 * One snapshot of player buffer time and memory byte counts. The image cache size may be null.
 */
package app.torrent2

data class PlayerSample(
  val bufferedMs: Long,
  val allocatedBytes: Long,
  val heldBytes: Long,
  val imageCacheBytes: Long?,
)
