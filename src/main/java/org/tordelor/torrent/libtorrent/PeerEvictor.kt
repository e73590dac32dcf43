/*
 * Bans the peers that a strategy picks while this torrent's pieces are being waited on, and lifts
 * those bans when polling ends. runEvictionLoop polls the session for waiters and peer samples and
 * passes them to chooseEvictions. logEviction adds each batch to pendingEndpoints and republishes
 * the full ban set. release clears the ban, resets the handle flag and reconnects the banned
 * peers. pendingEndpoints is the only shared mutable state, and both paths change it under its own
 * monitor so they can run on different threads.
 */
package org.tordelor.torrent.libtorrent

import app.render.GenericHolder
import control.TorrentSeizer
import app.cache3.PeerEndpoint
import app.cache3.PeerSample
import app.cache3.RefaultTracker
import org.libtorrent4j.TorrentFlags
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.libtorrent4j.swig.address
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.tcp_endpoint
import org.libtorrent4j.swig.torrent_handle

/**
 * Rate-based peer eviction for one torrent.
 *
 * Every 500 ms [runEvictionLoop] reads the current waiters and the peer samples for
 * the waited pieces, asks [Refaulter.chooseEvictions] which peers to evict, bans them
 * via [PeerBanList.putInfoHash] and enables the IP filter on the handle.
 * When the loop ends, [release] lifts the ban, unsets the IP filter and reconnects
 * every evicted peer.
 */
class PeerEvictor(
    val infoHash: String,
    val identity: RefaultTracker,
    val bans: GenericHolder,
    val session: TorrentSeizer,
    val log: (String) -> Unit,
) {
    /**
     * Only differences between its readings are used, as the elapsed time since the loop started.
     */
    val clock: () -> Long = { System.currentTimeMillis() }

    // Endpoints evicted during this eviction session. Accumulated so that every
    // temporarily-blacklisted peer can be reconnected when eviction ends.
    val pendingEndpoints = mutableSetOf<PeerEndpoint>()

    /**
     * Always publishes every endpoint banned so far, not only the new batch, so peers banned in
     * earlier rounds stay banned.
     */
    fun logEviction(
        t: Long,
        evicted: List<PeerEndpoint>,
        eligible: ArrayList<PeerSample>,
    ) {
        synchronized(pendingEndpoints) {
            pendingEndpoints += evicted

            // Blacklist ALL accumulated evicted endpoints
            val handle = session.handle
            if (handle.isValid) {
                handle.setFlags(TorrentFlags.APPLY_IP_FILTER)
            }
            // The ban list is keyed by address alone, so two evicted endpoints on the same address
            // but different ports give one entry.
            val filterExclude = pendingEndpoints.mapTo(HashSet<Any?>()) { it.address }
            bans.putInfoHash(infoHash, filterExclude)
        }

        // Sums the queued blocks over every sample of an evicted endpoint, so an evicted peer with
        // samples of 3 and 5 queued blocks counts as 8.
        val evictedCount = eligible.filter { it.endpoint in evicted }.sumOf { it.queuedBlocks }

        log(
            "Peer evicted: infoHash=$infoHash t=$t peers=${evicted.size} queuedBlocks=$evictedCount",
        )
    }

    /**
     * Remove the IP-filter blacklist for this torrent and optionally reconnect all
     * peers that were evicted during this session.
     *
     * - Calls [PeerBanList.removeInfoHash] to clear the torrent from the
     *   disconnected-peer filter.
     * - Unsets [TorrentFlags.APPLY_IP_FILTER] on the handle.
     * - Clears the accumulated endpoint set.
     * - When [reconnect] is true, connects each previously-evicted endpoint again.
     * - When [reconnect] is false, the accumulated endpoints are discarded without
     *   reconnection.
     *
     * Safe to call multiple times; calls are no-ops when no endpoints are pending.
     */
    fun release(reconnect: Boolean) {
        val toReconnect: List<PeerEndpoint>
        synchronized(pendingEndpoints) {
            // With nothing pending, this returns before the ban list or the handle is touched and
            // before anything is logged.
            if (pendingEndpoints.isEmpty()) {
                return
            }

            // Remove the disconnected-peer filter for this torrent.
            bans.removeInfoHash(infoHash)
            val handle = session.handle
            if (handle.isValid) {
                handle.unsetFlags(TorrentFlags.APPLY_IP_FILTER)
            }

            // Snapshot the set for reconnection, then clear.
            toReconnect =
                pendingEndpoints.toList().also {
                    // Clearing inside the lock means a logEviction that runs after this point
                    // starts a new set instead of being lost in the snapshot.
                    pendingEndpoints.clear()
                }
        }

        // Reconnecting happens outside the lock, so the native calls never hold the monitor that
        // logEviction needs.
        if (reconnect) {
            // Reconnect previously-evicted peers.
            for (endpoint in toReconnect) {
                // The handle is read again for each endpoint, so once it becomes invalid the
                // remaining endpoints are skipped.
                val handle = session.handle
                if (!handle.isValid) {
                    continue
                }
                val ec = error_code()
                // An address that fails to parse sets a nonzero error code, and that endpoint is
                // then skipped without an attempt to connect.
                val addr = address.from_string(endpoint.address, ec)
                try {
                    if (ec.value() == 0) {
                        val tcpEp = tcp_endpoint(addr, endpoint.port.toInt())
                        try {
                            handle.swig().connect_peer(tcpEp)
                        } finally {
                            // The SWIG wrappers own native memory and are freed explicitly in
                            // finally blocks, even when connect_peer throws.
                            tcpEp.delete()
                        }
                    }
                } finally {
                    addr.delete()
                    ec.delete()
                }
            }
        }

        // The count is the number of snapshotted endpoints, including any that were skipped
        // because the handle was invalid or the address failed to parse.
        log(
            "Peer eviction released: infoHash=$infoHash reconnected=${if (reconnect) toReconnect.size else 0}",
        )
    }

    /**
     * Eviction loop: runs every 500 ms while the coroutine is active and
     * [TorrentSeizer.shouldStop] returns false.
     *
     * Each iteration:
     * 1. Reads the waiter list from the session.
     * 2. Reads the peer samples for the waited pieces.
     * 3. Calls [Refaulter.chooseEvictions] to determine which peers should be evicted.
     * 4. Bans the evicted peers via [logEviction].
     *
     * Cancellation is rethrown. Other runtime errors are logged and end the loop;
     * any other throwable propagates. In every case [release] runs with reconnect
     * before this returns, and a failing release is logged.
     */
    suspend fun runEvictionLoop() {
        // This is the baseline for elapsedMs, so chooseEvictions receives the total time since the
        // loop began, not the time since the last round.
        val loopStartMs = clock()
        try {
            while (coroutineContext.isActive) {
                // Breaking here still runs the finally block, so a stop request also releases the
                // bans.
                if (session.shouldStop()) break

                val waiters = session.currentWaiters()

                // Read only the pieces waited on now.
                val activePieces = waiters.mapTo(HashSet()) { it.piece }
                // Samples are requested only for the pieces that have a waiter in this round.
                val samples = session.peerSamples(activePieces)

                val elapsedMs = clock() - loopStartMs

                // An empty result skips logEviction, so rounds that evict nobody leave the ban
                // list unchanged.
                val evicted = identity.selectEvictions(elapsedMs, waiters, samples) as List<PeerEndpoint>
                if (evicted.isNotEmpty()) {
                    logEviction(elapsedMs, evicted, samples)
                }

                // The delay is a cancellation point, and a cancellation here reaches the first
                // catch clause.
                delay(500)
            }
        } catch (e: CancellationException) {
            // java.util.concurrent.CancellationException is a RuntimeException, so without this
            // clause placed first, cancellation would be caught and logged as an error.
            throw e
        } catch (e: RuntimeException) {
            log("Peer eviction stopped: infoHash=$infoHash cause=${e.message}")
        } finally {
            // runCatching stops a failing release from replacing an exception that is already
            // propagating.
            val cause = runCatching { release(reconnect = true) }.exceptionOrNull()
            if (cause != null) {
                log("Peer eviction release failed: infoHash=$infoHash cause=${cause.message}")
            }
        }
    }

    private companion object
}
