/*
 * Matches map entries whose value is the very same TorrentState instance as variant, compared by
 * reference with ===.
 */
package org.tordelor.torrent.libtorrent

internal class EntryValueFilter(
    private val variant: TorrentState,
) : (Map.Entry<*, TorrentState>) -> Boolean {
    override fun invoke(entry: Map.Entry<*, TorrentState>): Boolean = entry.value === variant
}
