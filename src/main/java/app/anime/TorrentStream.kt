/*
 * Wraps a TorrentCandidate as a torrent stream with a short printed label.
 */
package app.anime

data class TorrentStream(val candidate: TorrentCandidate) {
    override fun toString(): String = "Torrent(candidate=$candidate)"
}
