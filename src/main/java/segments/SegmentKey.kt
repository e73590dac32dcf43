/*
 * Names the segments of one file: the file's path and the torrent it belongs to. FileRegistry keeps
 * a file's snapshot under its key; an equal key built again is a different object, which is how a
 * stale entry is told from the current one.
 */
package segments

data class SegmentKey(val infoHash: String, val path: String)
