/*
 * Holds one disk error report as an immutable value whose heardAtMs also fulfils the
 * LengthProvider contract.
 */
package org.tordelor.torrent.libtorrent

/**
 * Отказ диска: errno, сообщение, операция, файл и момент, когда о нём узнали.
 */
data class DiskFailure(
    val errno: Int,
    val message: String,
    val operation: String,
    val file: String,
    val heardAtMs: Long,
) : LengthProvider {
    override fun length(): Long = heardAtMs

    companion object
}
