/*
 * One rate sample of a torrent. TorrentSession keeps one each for reads, writes and peers, and
 * onRateSample puts each arriving sample's download rate (bytes per second) into its 64-slot
 * rate history.
 */
package session

class RateSample {
    @Volatile var downloadRate: Long = 0L
}
