/*
 * Provides one closeable lease with two release modes, chosen by constructor. A pool lease
 * decrements a retry count under the pool lock and completes a start signal when it reaches zero.
 * A gate lease clears the gate's current holder, counts the release and completes its own
 * deferred.
 */
package org.tordelor.torrent.libtorrent

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import app.storage2.DirectoryCache
import app.storage2.DirectoryEntry

class Lease : AutoCloseable {
    val kind: Int
    val owner: Any
    val token: Any
    val holder: Any

    internal constructor(owner: TicketCache, token: Ref.BooleanRef, holder: TorrentState2) {
        this.kind = 0
        this.owner = owner
        this.token = token
        this.holder = holder
    }

    internal constructor(holder: DirectoryCache, owner: DirectoryEntry) {
        this.kind = 1
        this.holder = holder
        this.owner = owner
        this.token = CompletableDeferred<Unit>()
    }

    override fun close() {
        when (kind) {
            0 -> {
                synchronized((owner as TicketCache).lock) {
                    // The flag makes release count once: after the first close it is false, so
                    // later closes do not decrement retries again.
                    if ((token as Ref.BooleanRef).element) {
                        val state = holder as TorrentState2
                        // Only the decrement that reaches exactly zero completes the start signal.
                        if (--state.retries == 0) {
                            state.startSignal?.complete(Unit)
                        }
                    }
                    (token as Ref.BooleanRef).element = false
                }
            }

            else -> {
                synchronized(owner as DirectoryEntry) {
                    val gate = owner as DirectoryEntry
                    // Only the lease currently held by the gate may release it.
                    if (gate.lease !== this) {
                        return
                    }
                    gate.lease = null
                    gate.generation += 1L
                }
                (token as CompletableDeferred<Unit>).complete(Unit)
            }
        }
    }
}
