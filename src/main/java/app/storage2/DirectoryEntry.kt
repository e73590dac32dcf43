/*
 * Holds one directory's mutable state; DirectoryCache reads and changes these fields only while
 * synchronized on the entry itself.
 */
package app.storage2

import java.io.File
import org.tordelor.torrent.libtorrent.Lease

/** A torrent directory's entry: at most one live receipt, its pending deletion, the client
 *  accesses and cleanup lease, and the generation that guards stale stamps. */
internal class DirectoryEntry(val directory: File) {
    var receipt: ReaderContext? = null
    var deletion: StorageBinding? = null

    /** Bumped on every change of holder so that earlier stamps go stale. */
    var generation = 0L

    /** Client accesses granted for the directory; a cleanup lease is only granted while none
     *  are counted. */
    @JvmField var leaseCount = 0
    /**
     * Set by tryLease; while it is non-null, new receipts and client accesses are refused.
     */
    var lease: Lease? = null
}
