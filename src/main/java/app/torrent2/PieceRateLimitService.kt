/*
 * One stream's handle on a shared cache budget (app.cache3.StreamReader is the one CacheBudget
 * hands out): reserve asks for read-ahead bytes and returns what was granted, waitingBytes tells
 * how much a refused request still waits for, and pause, resume, flush, release and close move
 * the stream's share as playback pauses, resumes and ends.
 */
package app.torrent2

interface PieceRateLimitService {
    /** Reserves up to requested bytes and returns the bytes granted (0 when refused). */
    fun reserve(requested: Long): Long

    /** Bytes this stream still waits for after a refused reservation. */
    fun waitingBytes(): Long

    /** Stops counting the largest grant as held after a pause. */
    fun flush()

    /** Ends the stream and gives its share back. */
    fun close()

    /** Ends the stream's window but keeps its largest grant counted until flush. */
    fun pause()

    /** Counts the largest grant as held again and makes in-flight reservations retry. */
    fun resume()

    /** Gives the window back while the stream stays open. */
    fun release()
}
