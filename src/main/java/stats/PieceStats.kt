/*
 * Piece statistics a stream session may be given (null when none are kept): a counter per piece
 * that has one, whose reads the session bumps under this object's monitor on each piece read.
 */
package stats

interface PieceStats {
    val counters: Map<Int, Counter>

    class Counter {
        var reads: Long = 0L
    }
}
