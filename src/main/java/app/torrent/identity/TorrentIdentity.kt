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

    /** The key the torrent is bound under in the session's registry: its v1 hash, else its v2 hash. */
    val key: String
        get() = checkNotNull(infoHashV1 ?: infoHashV2) { "torrent identity without an info hash" }
}
