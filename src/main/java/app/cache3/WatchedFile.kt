/*
 * Pairs a file record with its piece layout.
 */
package app.cache3

data class WatchedFile(val record: FileRecord, val layout: FileLayout)
