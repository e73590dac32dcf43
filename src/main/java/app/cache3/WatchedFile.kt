/*
 * Pairs a file record with its piece layout.
 */
package app.cache3

data class WatchedFile(val record: PackWatchRecord, val layout: FileLayout)
