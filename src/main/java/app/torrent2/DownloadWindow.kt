/*
 * Where reading stands in a stream, as SegmentTracker saw it at one moment: the last read position
 * and the start of every segment it still follows. ReceiverInvoker2 kind 9 takes it under the
 * tracker's lock, so both parts come from the same update.
 */
package app.torrent2

class DownloadWindow(
    val position: Long,
    val segmentStarts: List<Long>,
)
