/*
 * Names one storage read for the read-cache reservation in PieceTask: the file slot's index and
 * the version of its entry when the ticket was taken. The reservation is confirmed only while the
 * entry still has that version.
 */
package storage

data class ReadKey(val fileIndex: Int, val version: Long)
