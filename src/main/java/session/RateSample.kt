/*
 * One rate sample of a torrent. TorrentSession keeps one each for reads, writes and peers, and
 * onRateSample puts each arriving sample's download rate (bytes per second) into its 64-slot
 * rate history and pairs both rates with the current phase.
 */
package session

class RateSample {
    @Volatile var downloadRate: Long = 0L
    @Volatile var uploadRate: Long = 0L
}
