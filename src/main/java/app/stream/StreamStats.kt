/*
 * The statistics of a stream; the session logs their current value on a seek.
 */
package app.stream

interface StreamStats {
    val value: Any?
}
