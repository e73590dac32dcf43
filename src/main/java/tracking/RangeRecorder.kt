/*
 * Records the piece ranges a stream session published as read windows.
 */
package tracking

import app.cache3.PieceRange

interface RangeRecorder {
    fun record(range: PieceRange)
}
