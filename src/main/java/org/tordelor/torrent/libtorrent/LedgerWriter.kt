/*
 * Writes the pack ledger; TorrentSession takes one in its constructor when a ledger exists.
 * It writes a receipt's pack ledger (app.cache3.PackLedger) to pack.ledger in the receipt's directory,
 * in the sidecar's v1 text form: one "attest" line per attested range, the leftover pieces, "end".
 * The write goes to a temporary sibling renamed over the target, and happens only while the
 * receipt is still its directory's current one; an empty ledger removes the file instead.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PackLedger
import app.storage2.ReaderContext
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class LedgerWriter {
    /** The flushes of every writer run here, off the callers' threads. */
    val scope: CoroutineScope get() = flushScope

    fun flush(store: ReaderContext, entries: LedgerBinding): Boolean =
        store.header.runWithReceipt(store) { dir -> write(dir, entries.ledger) } as Boolean? ?: false

    private fun write(dir: File, ledger: PackLedger): Boolean {
        val target = File(dir, "pack.ledger")
        if (ledger == PackLedger.EMPTY) return !target.exists() || target.delete()
        val text = buildString {
            append("v1\n")
            for ((key, a) in ledger.records.entries.sortedBy { it.key }) {
                append("attest $key ${a.engineInstanceId} ${a.originOffset} ${a.length}\n")
            }
            if (ledger.leftover.isNotEmpty()) append("leftover ${ledger.leftover.sorted().joinToString(",")}\n")
            append("end\n")
        }
        val tmp = File(dir, "pack.ledger.tmp")
        return try {
            tmp.writeText(text)
            tmp.renameTo(target).also { if (!it) tmp.delete() }
        } catch (_: IOException) {
            tmp.delete()
            false
        }
    }

    private companion object {
        val flushScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
