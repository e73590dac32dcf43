/*
 * A mutable stream request whose protocol and tracks stay empty until StreamLoadAction fills them
 * from a loaded playlist.
 */
package app.tvdetails

import app.content.QualityOption
import app.player.SeekToken
import app.torrent2.TorrentSession

class StreamRequest(
    val startTime: Long,
    val session: TorrentSession,
    val source: QualityOption?,
    val listener: SeekToken?,
    var position: Long?
) {
    var protocol: String? = null
    var tracks: List<Any?> = emptyList()
}
