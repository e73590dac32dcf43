/*
 * The four piece priorities the engine uses, each with the libtorrent priority value it is sent as
 * (0 = don't download, 1 = low, 4 = default, 7 = top). PiecePriorityChange carries one per piece;
 * WindowPlanner, PieceScheduler and PriorityUpdater pick them.
 */
package app.cache3

enum class BucketKind(val priority: Int) {
    Ignore(0),
    Low(1),
    Default(4),
    Top(7),
    ;

    /** The libtorrent level of this priority, the number TorrentSession looks priorities up by. */
    val level: Int get() = priority
}
