/*
 * A byte range a player handoff asks the stream session to fetch. TorrentSession holds one:
 * bytesUntilHandoff measures up to endOffset while the last read starts in anchorOffset's piece.
 */
package api

interface ByteRangeTarget {
    val endOffset: Long?
    val anchorOffset: Long?
}
