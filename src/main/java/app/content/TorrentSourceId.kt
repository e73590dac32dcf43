/*
 * Status reason that names a torrent source by its id.
 */
package app.content

internal data class TorrentSourceId(val sourceId: String) : StatusReason {
    override fun toString(): String = "Torrent(sourceId=$sourceId)"
}
