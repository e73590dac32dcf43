/*
 * A piece's download priority (Ignore, Low, Default, Top). The stream session, PieceFilter and
 * TorrentParamsCopier name it PiecePriority and put it into app.cache3.PiecePriorityChange, whose
 * priority is app.cache3.BucketKind: the same four libtorrent levels, so this is that class.
 */
package pieces

typealias PiecePriority = app.cache3.BucketKind
