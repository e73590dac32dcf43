/*
 * Tells a jump in the playhead from plain playback; the stream session asks it with the target's
 * piece, the time and the target offset when it moves the playhead.
 */
package streaming

interface JumpDetector {
    fun isJump(piece: Int, nowMs: Long, offset: Long): Boolean
}
