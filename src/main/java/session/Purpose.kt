/*
 * What a new opener of the same torrent wants when it displaces a stream session
 * (TorrentSession.displace records it in displacedBy and logs it). The same three uses as
 * SessionPurpose.
 */
package session

enum class Purpose {
    Playback,
    Download,
    Preparation,
}
