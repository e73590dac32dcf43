/*
 * Records a playback position in milliseconds, with an optional duration and source id.
 */
package app.tvdetails

data class PreparationBookmark(val positionMs: Long, val durationMs: Long?, val sourceId: String?)
