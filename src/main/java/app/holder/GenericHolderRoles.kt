/*
 * The project's own roles of the R8-merged GenericHolder: an integer kind and one untyped target.
 * Kind 23 wraps the libtorrent memory storage pool, so TorrentCache can read the bytes it holds;
 * JobScope keeps its job set in target; kind 14 is a memo whose target starts null. These members were moved here unchanged from
 * GenericHolder.kt, which keeps the roles merged in from library code.
 */
package app.holder

import app.background.MemoryStoragePool
import org.libtorrent4j.swig.libtorrent_ext

class GenericHolder {
    // Fixed by the constructor that ran; get() reads it to decide which spec type to return.
    val kind: Int
    // Mutable only so setMaxSizePercent can swap in a size factory; every other method reads it
    // and casts it.
    var target: Any? = null

    // Stores both values unchanged; createSizeLimiter uses it with kind 13 to wrap a weak cache as
    // the store.
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    // Leaves target null; HybridWindowScheduler's memo (kind 14) holds its one-time decision there.
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    // Kind 23; getPoolHeldBytes expects this MemoryStoragePool as target.
    constructor(
        pool: MemoryStoragePool
    ) {
        kind = 23
        this.target = pool
    }

    // acquireHandle() obtains the key, and the finally block calls unlockRead() even when the native call throws, so
    // the two stay paired.
    fun getPoolHeldBytes(): Long {
        val i = (this.target as MemoryStoragePool)
        val key = i.acquireHandle()

        try {
            return libtorrent_ext.memoryPoolHeldBytes(key)
        } finally {
            i.unlockRead()
        }
    }
}
