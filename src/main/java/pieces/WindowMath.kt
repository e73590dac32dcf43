/*
 * Sizes a stream window: TorrentSession.setReadAhead turns a read-ahead in bytes into the
 * window's limit in pieces; null leaves the window's limit as it is.
 */
package pieces

object WindowMath {
    // Example: 5,000,000 bytes over 2,000,000-byte pieces is a limit of 3 pieces.
    fun limitFor(layout: PieceLayout, bytes: Long): Int? {
        if (bytes <= 0L || layout.pieceLengthBytes <= 0) {
            return null
        }
        return ((bytes + layout.pieceLengthBytes - 1L) / layout.pieceLengthBytes).toInt()
    }
}
