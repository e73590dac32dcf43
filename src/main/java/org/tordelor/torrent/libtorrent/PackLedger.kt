/*
 * Serialises a PackLedgerState as text to pack.ledger in the given directory. It writes a
 * temporary sibling file and then renames it over the target, so a failed write leaves the target
 * untouched. Returns false on any write or rename failure.
 */
package org.tordelor.torrent.libtorrent

import cache.PackLedgerState
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred

/**
 * Writer for the pack ledger sidecar.
 *
 * Format (v1), one record per line:
 * ```
 * v1
 * file <index> <completed0/1> <exitBytes> <headLastPiece> <seq>
 * leftover <sorted entries, comma-separated>
 * end
 * ```
 * The ledger is written to `<name>.tmp` and then renamed over the target.
 */
class PackLedger {
    companion object {
        /** Write-then-rename. Returns true on success. */
        fun writeLedger(directory: File, ledger: PackLedgerState): Boolean {
            val target = File(directory, "pack.ledger")
            val leftover = ledger.leftover
            val sb = StringBuilder().apply {
                append("v1\n")
                // Records are ordered by seq rather than by map order: seqs 3, 1, 2 are written as
                // 1, 2, 3.
                for (r in ledger.records.values.sortedBy { it.seq }) {
                    append("file ${r.fileIndex} ${if (r.completed) 1 else 0} ${r.exitBytes} ${r.headLastPiece} ${r.seq}")
                    append('\n')
                }
                if (leftover.isNotEmpty()) {
                    // The leftover line appears only when entries exist, and they are sorted
                    // ascending.
                    append("leftover ${leftover.sorted().joinToString(",")}")
                    append('\n')
                }
                append("end\n")
            }
            val bytes = sb.toString().toByteArray(Charsets.UTF_8)
            if (bytes.isEmpty()) return false
            val parent = target.parentFile
            val tmpFile = File(parent, "${target.name}.tmp")
            return try {
                parent?.mkdirs()
                tmpFile.writeBytes(bytes)  // may throw — cleanup in catch
                // renameTo reports failure as false instead of throwing; the temp file is then
                // deleted so none is left behind.
                val ok = tmpFile.renameTo(target)
                if (!ok) tmpFile.delete()
                ok
            } catch (_: IOException) {
                tmpFile.delete()
                false
            }
        }
    }

    /** The ledger's records in the pack's folder; TorrentSession.recordPackLedger writes through it. */
    lateinit var database: LedgerDatabase

    /** The monitor the ledger's transactions run under, one at a time. */
    val context: Any = Any()

    /** Whether the ledger is usable; a record transaction that gave nothing completes it with false. */
    @Volatile
    var ready: CompletableDeferred<Boolean> = CompletableDeferred()
}
