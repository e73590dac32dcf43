/*
 * Times a stream session's rate measurement: the milliseconds since it started.
 */
package timing

interface RateClock {
    fun elapsedMs(): Long
}
