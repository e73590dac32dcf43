/*
 * The pack ledgers of the torrent directories, by directory, beside the directory cache that
 * guards those directories. Ledger reads and writes go through [lock]; a deletion of a directory's
 * data (CacheCleanupAction) puts an empty ledger in its place and removes its ledger file, and the
 * player's close path (PlayerAction, SuspendBlock) writes the ledger of the receipt it closes.
 */
package pieces

import app.storage2.DirectoryCache
import java.io.File
import org.tordelor.torrent.libtorrent.LedgerBinding

class PieceBitmaps internal constructor(@JvmField internal val directoryCache: DirectoryCache) {
    val lock: Any = Any()

    /** The ledger of each directory, guarded by [lock]. */
    val ledgers: MutableMap<File, LedgerBinding> = HashMap()
}
