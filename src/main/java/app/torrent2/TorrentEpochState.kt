/*
 * A playback snapshot of one torrent stream taken for preparation: whose it is (the owner), the
 * snapshot epoch it was measured in, when the poll it rests on ran, the file length, the read areas
 * (each cursor with the bytes finished ahead of it) and whether admission was throttled.
 * SessionStateLambda builds it; DelegatedFunction kind 17 checks a session's areas against it.
 */
package app.torrent2

class TorrentEpochState(
    val torrent: SessionOwner,
    val epoch: Long,
    val startNs: Long,
    val totalLength: Long,
    val events: List<ReadArea>,
    val throttled: Boolean,
)
