/*
 * Who holds a stream session open. TorrentSession.releaseHolder takes it: a Playback holder also
 * does the reader bookkeeping before it drops its hold; the others only drop theirs.
 */
package session

enum class HolderKind {
    Playback,
    Download,
    Preparation,
}
