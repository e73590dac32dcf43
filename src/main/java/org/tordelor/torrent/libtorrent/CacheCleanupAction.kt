/*
 * Serves as two cleanup callbacks chosen by kind: kind 0 takes a storage binding and, unless the
 * deletion is metadata-only, has the directory cache run a kind 1 action with it; kind 1 resets a
 * directory's ledger entry to empty under owner.lock.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PackLedger
import java.io.File
import app.storage2.DeletionKind
import app.storage2.StorageBinding
import pieces.PieceBitmaps

class CacheCleanupAction(
    private val owner: PieceBitmaps,
    private val kind: Int,
) : (Any) -> Any {
    override fun invoke(arg: Any): Any =
        when (kind) {
            0 -> {
                val binding = arg as StorageBinding
                if (binding.entry != DeletionKind.MetadataOnly) {
                    owner.directoryCache.runWithDeletion(binding, CacheCleanupAction(owner, 1))
                }
                Unit
            }
            else -> {
                val key = arg as File
                synchronized(owner.lock) {
                    owner.ledgers[key] = LedgerBinding(PackLedger.EMPTY, null)
                }
                // True when the ledger file is gone afterwards, whether it was absent or just
                // deleted.
                File(key, "pack.ledger").let { !it.exists() || it.delete() }
            }
        }
}
