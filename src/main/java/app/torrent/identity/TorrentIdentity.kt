/*
 * Pairs a torrent's v1 and v2 info hashes, either of which may be null.
 */
package app.torrent.identity

public data class TorrentIdentity(
    val infoHashV1: String?,
    val infoHashV2: String?,
) {
    public override fun toString(): String {
        return "TorrentIdentity(v1=$infoHashV1, v2=$infoHashV2)"
    }
}
