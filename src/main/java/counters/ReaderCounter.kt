/*
 * Counts the readers waiting on a stream session, per reader: a guarded read adds one before it
 * waits and takes it away after.
 */
package counters

import app.stream.StreamReader

interface ReaderCounter {
    fun adjust(reader: StreamReader, delta: Int)
}
