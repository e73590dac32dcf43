/*
 * Who holds a torrent session and why: the player (Playback), the background download service
 * (Download) or the preparation step that probes a candidate before playback (Preparation).
 */
package app.torrent2

enum class OwnerPurpose {
    Playback,
    Download,
    Preparation,
}
