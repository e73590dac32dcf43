/*
 * The request PlaybackGuard keeps pending: a position and the duration it belongs to.
 * updatePending keeps it only while the position still matches, taking the newer duration.
 */
package app.player

data class PendingRequest(val position: Long, val duration: Long)
