/*
 * How urgently a region task asks for a piece: TorrentSession submits unfinished pieces as Default
 * and pieces it gives up (brake zone, trimmed memory) as Ignore.
 */
package pieces

enum class PieceUrgency {
    Ignore,
    Default,
}
