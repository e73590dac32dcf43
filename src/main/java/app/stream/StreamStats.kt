/*
 * The statistics of a stream; the session logs their current value on a seek (download rate in
 * bytes per second and how far the download runs ahead of the reader, in bytes).
 */
package app.stream

interface StreamStats {
    val value: Any?
    val downBps: Long
    val runAheadBytes: Long
}
