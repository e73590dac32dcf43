/*
 * The changes that bring this app's Watch Next rows in line with the local progress: entries to
 * insert, entries to write over existing rows (by row id, in the order the rows were read) and row
 * ids to delete. computeSyncDelta builds it; WatchNextProvider.applyChanges applies it.
 */
package watchnext

import app.watchnext.WatchNextEntry

data class WatchNextDelta(
    val added: List<WatchNextEntry>,
    val updated: Map<Long, WatchNextEntry>,
    val removed: List<Long>,
)
