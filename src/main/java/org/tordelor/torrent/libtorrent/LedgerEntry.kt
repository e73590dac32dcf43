/*
 * The pack ledger record TorrentSession writes when a file closes: the file, the last head piece,
 * the exit position and whether the pack completed.
 */
package org.tordelor.torrent.libtorrent

data class LedgerEntry(val fileIndex: Int, val headLast: Int, val exitPosition: Long, val completed: Boolean)
