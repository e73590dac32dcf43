/*
 * Names one placement of a torrent; construction throws IllegalArgumentException for any other
 * infohash form, and the generation is what release markers are compared against.
 */
package app.storage2

import java.util.UUID
import java.util.regex.Pattern

/**
 * Where a torrent's files are placed: its infohash (40 or 64 lowercase hex digits), the root
 * it is placed under and the generation of the placement.
 */
data class TorrentPlacement(
  val infoHash: String,
  val rootId: PlacementRoot,
  val generation: UUID,
) {
  init {
    require(Pattern.compile("[a-f0-9]{40}|[a-f0-9]{64}").matcher(infoHash).matches())
  }
}
