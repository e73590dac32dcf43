/*
 * The piece window a file occupies, in the form the session's start plan reads it
 * (TorrentSession builds its head range as windowStart()..windowEnd(), both ends included): a file
 * that spans pieces 10 to 13 has the window 10..13.
 */
package app.cache3

fun FileLayout.windowStart(): Int = firstPieceIndex()

fun FileLayout.windowEnd(): Int = lastPieceIndex()
