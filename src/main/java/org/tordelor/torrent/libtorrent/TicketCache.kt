/*
 * Keeps one state record per torrent in a map keyed by the v1 hash, or the v2 hash when there is
 * no v1. A second map sends each v1 hash and each v2 hash cut to 40 characters to the same record.
 * Each record also holds a placement claimed in a piece ledger and a payload receipt from a
 * directory cache. Every read and write runs under one lock, and validate re-enters that lock,
 * which is allowed because synchronized is reentrant. A record usually moves from acquireTicket to
 * markValidated, then gets a handle through bindNative or getOrCompute, is noted by recordNative,
 * and ends in releaseNative or release. Refusals throw
 * TorrentPlacementUnconfirmedException, or CompletionIOException carrying the pending Gate or
 * Blocker.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.Sha1Hash
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentHandle
import app.cache2.TorrentCacheKey
import app.pieces.PlacementLedger
import app.storage2.AcquireResult
import app.storage2.DirectoryCache
import app.storage2.PlacementRoot
import app.storage2.TorrentPlacement
import app.torrent.identity.TorrentIdentity
import app.torrent2.PlaybackSession
import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.UUID

/**
 * useDisk decides whether segment targets can be created at all, and the linked maps keep
 * insertion order for lookups that scan them.
 */
internal class TicketCache(
    private val sidecars: DirectoryCache,
    private val useDisk: Boolean,
) {
    internal val lock = Any()
    /**
     * Every placement taken in acquireTicket is given back through releasePlacement, and the
     * surrounding check calls throw IllegalStateException when the ledger returns false.
     */
    private val ledger = PlacementLedger(22)
    /**
     * The key always equals the record's clock.infoHash, and the methods treat a record as live
     * only while this map points at that exact instance.
     */
    internal val tickets = linkedMapOf<String, TorrentState2>()
    /**
     * Lets require find a record under either hash; entries are removed together with their
     * record.
     */
    private val aliases = linkedMapOf<String, TorrentState2>()
    /**
     * A key found here makes acquireTicket throw CompletionIOException with the stored blocker.
     */
    private val blocked = linkedMapOf<String, CompletableDeferred<Unit>>()

    /**
     * Returns the handle already set on the record. Otherwise it calls factory outside the lock,
     * while a fresh Gate in stopSignal makes validate on this record throw with that gate. The new
     * handle is accepted only if the record was marked validated (paused) in the meantime and no
     * different handle was attached.
     */
    fun getOrCompute(
        ticket: TorrentState2,
        manager: SessionManager,
        factory: () -> TorrentHandle,
    ): TorrentHandle {
        val token = CompletableDeferred<Unit>()
        synchronized(lock) {
            validate(ticket, manager, false)
            // A recorded native handle means the record is past creation, so building another
            // handle is refused.
            if (ticket.finder != null) throw TorrentPlacementUnconfirmedException()
            ticket.wantedHealth?.let { existing -> return existing }
            ticket.stopSignal = token
        }
        try {
            val created = factory()
            synchronized(lock) {
                // Cleared here, and cleared again in finally only when it is still this token, so
                // a factory failure also removes it while a gate set by another caller is left
                // alone.
                ticket.stopSignal = null
                val existing = ticket.wantedHealth
                // Example: if bindNative attached handle H while factory ran, existing is H and
                // differs from created, so this call throws and H stays.
                if (!ticket.paused || existing != null && existing != created) {
                    throw TorrentPlacementUnconfirmedException()
                }
                ticket.wantedHealth = created
                // Checking again with the new handle requires its save path to match the record's
                // and forbids any other valid session handle for the same hashes.
                validate(ticket, manager, false)
                return created
            }
        } finally {
            synchronized(lock) {
                if (ticket.stopSignal === token) ticket.stopSignal = null
                // Runs on every exit, including a factory exception, so anything waiting on the
                // token is released.
                token.complete(Unit)
            }
        }
    }

    /**
     * Counts leases on the record; the first lease sets a fresh startSignal, and while retries is
     * above zero acquireTicket refuses reuse by throwing with that gate.
     */
    fun open(ticket: TorrentState2): Lease = synchronized(lock) {
        if (tickets[ticket.clock.infoHash] !== ticket) throw TorrentPlacementUnconfirmedException()
        if (ticket.retries == 0) ticket.startSignal = CompletableDeferred<Unit>()
        ticket.retries++
        Lease(
            this,
            Ref.BooleanRef().apply { element = true },
            ticket,
        )
    }

    /**
     * Checked precondition: not validated, no handle, still registered. Only when there are no
     * owners does it release the placement and receipt, mark the record closing, complete
     * errorSignal and remove it from both maps; otherwise nothing changes.
     */
    fun release(ticket: TorrentState2) {
        synchronized(lock) {
            check(!ticket.paused && ticket.wantedHealth == null && tickets[ticket.clock.infoHash] === ticket)
            if (ticket.listeners.isEmpty()) {
                check(ledger.releasePlacement(ticket.store))
                sidecars.release(ticket.peerState.bus)
                ticket.closing = true
                ticket.errorSignal.complete(Unit)
                tickets.remove(ticket.clock.infoHash)
                aliases.entries.removeAll { it.value === ticket }
            }
        }
    }

    /**
     * Records the handle only if it is already the record's wantedHealth; an existing finder with
     * the same handle and ownership flag is kept as the same instance.
     */
    fun recordNative(
        ticket: TorrentState2,
        native: TorrentHandle,
        owned: Boolean,
    ): Unit = synchronized(lock) {
        if (tickets[ticket.clock.infoHash] !== ticket || ticket.wantedHealth != native) {
            throw TorrentPlacementUnconfirmedException()
        }
        val existing = ticket.finder
        if (existing == null || existing.native != native || existing.ownsHandle != owned) {
            ticket.finder = NativeHandle(native, owned)
        }
    }

    /**
     * Under the lock, either returns the registered record after checking that path, manifest, key
     * and placement all agree, or creates a new record with a fresh ledger placement and sidecar
     * payload.
     */
    fun acquireTicket(
        lookup: String,
        identity: TorrentIdentity,
        generateNewCache: Boolean,
        requestedKey: TorrentCacheKey?,
        savePath: String,
        manager: SessionManager,
        initialOwner: ManagerRegistration?,
        requestedPlacement: TorrentPlacement?,
        storage: PlaybackSession,
        segmentAddTarget: SegmentAddTarget?,
    ): TorrentState2 {
        synchronized(lock) {
            ensureUniqueTorrent(identity, manager)
            // The v1 hash and the v2 hash cut to the 40-digit handle key
            val identities = listOfNotNull(identity.infoHashV1, identity.infoHashV2?.take(40)).distinct()
            // Because v1 is preferred, a hybrid torrent is stored under its v1 hash and can be
            // reached through its truncated v2 hash only via aliases.
            val key = identity.infoHashV1 ?: identity.infoHashV2 ?: throw IllegalStateException("Required value was null.")
            // The key is tried first, then each identity string.
            val blocker = blocked[key] ?: identities.firstNotNullOfOrNull { blocked[it] }
            if (blocker != null) throw CompletionIOException(blocker)
            val existing = tickets[key]
            // A requested placement must match the key, have a PlacementRoot root, agree with
            // requestedKey when one is given, and equal the store of any existing record.
            if (requestedPlacement != null && (
                    requestedPlacement.infoHash != key ||
                        requestedPlacement.rootId !is PlacementRoot ||
                        requestedKey != null && requestedKey != TorrentCacheKey(requestedPlacement) ||
                        existing != null && existing.store != requestedPlacement
                    )
            ) {
                throw TorrentPlacementUnconfirmedException()
            }
            // A hybrid torrent needs one cache for both protocols
            if (!generateNewCache && existing == null && identity.infoHashV1 != null && identity.infoHashV2 != null) {
                throw TorrentPlacementUnconfirmedException()
            }
            // An alias held by a different record means another torrent already claims that hash.
            identities.forEach { candidate ->
                if (aliases[candidate] != null && aliases[candidate] !== existing) {
                    throw TorrentPlacementUnconfirmedException()
                }
            }
            // A segment target is used only in disk mode, with Disk storage and a target factory
            // given; it may move the save directory.
            val segmentTarget = if (segmentAddTarget != null && useDisk && storage == PlaybackSession.Disk) {
                segmentAddTarget.resolve(File(savePath), key)
            } else {
                null
            }
            val path = segmentTarget?.saveDirectory?.absolutePath ?: savePath
            var cacheKey = if (requestedPlacement != null) TorrentCacheKey(requestedPlacement) else requestedKey
            // The lease kind must equal the segment marker string exactly when a segment target
            // exists, so a key made without a target is rejected when one now exists.
            if (cacheKey != null &&
                (cacheKey.rootId == "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb") != (segmentTarget != null)
            ) {
                throw TorrentPlacementUnconfirmedException()
            }
            if (existing != null) {
                val segmentTree = segmentTarget?.loadManifest(existing.store)
                if (existing.infoHash != path || existing.events != segmentTree ||
                    requestedKey != null && requestedKey != existing.clock
                ) {
                    throw TorrentPlacementUnconfirmedException()
                }
                // Example: existing (v1 A, v2 null) with incoming (A, B) is correlated and not
                // conflicting, so if generateNewCache is set and canAcquire passes, the record
                // becomes (A, B) and B gets an alias. Incoming (null, B) is not correlated and
                // throws.
                if (existing.identity != identity) {
                    val current = existing.identity
                    val correlated = current.infoHashV1 != null && current.infoHashV1 == identity.infoHashV1 ||
                        current.infoHashV2 != null && current.infoHashV2 == identity.infoHashV2
                    val conflicting = current.infoHashV1 != null && identity.infoHashV1 != null && current.infoHashV1 != identity.infoHashV1 ||
                        current.infoHashV2 != null && identity.infoHashV2 != null && current.infoHashV2 != identity.infoHashV2
                    if (!generateNewCache || !correlated || conflicting || !ledger.canAcquire(identity)) {
                        throw TorrentPlacementUnconfirmedException()
                    }
                    val replacement = TorrentIdentity(
                        identity.infoHashV1 ?: current.infoHashV1,
                        identity.infoHashV2 ?: current.infoHashV2,
                    )
                    existing.identity = replacement
                    identities.forEach { candidate -> aliases[candidate] = existing }
                }
                // A record with open leases is not handed out again; the caller gets its
                // startSignal instead.
                if (existing.retries > 0) {
                    throw CompletionIOException(existing.startSignal!!)
                }
                // Reuse is allowed only with no recorded handle and inactive peer stats; stats is
                // locked on its own monitor, nested inside lock.
                if (existing.finder == null) {
                    val stats = existing.peerState.stats
                    val active = synchronized(stats) { stats.active }
                    if (!active) {
                        validate(existing, manager, false)
                        initialOwner?.register(existing, manager)
                        return existing
                    }
                }
                throw TorrentPlacementUnconfirmedException()
            }
            // For a new record, a valid session handle already using one of the hashes means the
            // torrent exists outside this cache.
            identities.forEach { candidate ->
                val found = manager.find(Sha1Hash.parseHex(candidate))
                if (found != null && found.isValid()) throw TorrentPlacementUnconfirmedException()
            }
            if (generateNewCache && !ledger.canAcquire(identity)) {
                throw TorrentPlacementUnconfirmedException()
            }
            val leaseKind = if (segmentTarget == null) {
                "cache:00000000-0000-0000-0000-000000000000"
            } else {
                "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb"
            }
            // The random UUID gives each fresh acquisition a distinct cache key.
            if (cacheKey == null) {
                cacheKey = TorrentCacheKey(key, leaseKind, UUID.randomUUID().toString())
            }
            // The key must turn back into a placement with a PlacementRoot and the same info hash;
            // the placement is then rebuilt from key, root and uuid.
            val requested = cacheKey.toPlacement() ?: throw TorrentPlacementUnconfirmedException()
            if (requested.rootId !is PlacementRoot) throw TorrentPlacementUnconfirmedException()
            if (cacheKey.infoHash != key) throw TorrentPlacementUnconfirmedException()
            val placement = TorrentPlacement(key, requested.rootId, requested.generation)
            val placementManifest = segmentTarget?.loadManifest(placement)
            // The ledger is claimed before the sidecar; if sidecar acquisition or record
            // construction throws, the catch releases the placement again.
            if (ledger.acquireLedger(placement) != AcquireResult.Acquired) {
                throw TorrentPlacementUnconfirmedException()
            }
            val next = try {
                // The payload directory is the manifest's payload when a segment target exists,
                // otherwise the save path.
                val retainedPayload = sidecars.acquire(
                    cacheKey,
                    placementManifest?.payload ?: File(path),
                )
                val ownedRetainedPayload = SessionContext(retainedPayload)
                TorrentState2(
                    identity = identity,
                    store = placement,
                    clock = cacheKey,
                    infoHash = path,
                    peerState = ownedRetainedPayload,
                    events = placementManifest,
                )
            } catch (e: Exception) {
                check(ledger.releasePlacement(placement))
                throw e
            }
            // The record is registered only after every step succeeds, so a failed call leaves no
            // map entries.
            tickets[key] = next
            identities.forEach { candidate -> aliases[candidate] = next }
            initialOwner?.register(next, manager)
            return next
        }
    }

    /**
     * Only a validated (paused) record can take a handle; it overwrites wantedHealth and installs
     * a fresh readySignal.
     */
    fun bindNative(ticket: TorrentState2, native: TorrentHandle): Unit = synchronized(lock) {
        if (tickets[ticket.clock.infoHash] !== ticket || !ticket.paused) {
            throw TorrentPlacementUnconfirmedException()
        }
        ticket.wantedHealth = native
        ticket.readySignal = CompletableDeferred<Unit>()
    }

    /**
     * Returns null only when no record exists and no valid session handle uses the first 40
     * characters of lookup. Validation here accepts a recorded handle that is no longer valid.
     */
    fun find(
        lookup: String,
        manager: SessionManager,
    ): TorrentState2? {
        synchronized(lock) {
            val ticket = tickets[lookup]
            if (ticket == null) {
                val found = manager.find(Sha1Hash.parseHex(lookup.take(40)))
                if (found != null && found.isValid()) throw TorrentPlacementUnconfirmedException()
                return null
            }
            validate(ticket, manager, true)
            return ticket
        }
    }

    /**
     * With cancel false, the receipt is renewed and the record is reset but stays registered. With
     * cancel true, the receipt is released and the record is torn down as in release. A
     * failed renewal throws before any field changes.
     */
    fun releaseNative(
        ticket: TorrentState2,
        native: TorrentHandle,
        cancel: Boolean,
    ): Unit = synchronized(lock) {
        if (ticket.wantedHealth != native || tickets[ticket.clock.infoHash] !== ticket) {
            throw TorrentPlacementUnconfirmedException()
        }
        val quotaClaim = if (cancel) null else
            (sidecars.renewReceipt(ticket.peerState.bus) ?: throw TorrentPlacementUnconfirmedException())
                .let(::SessionContext)
        if (cancel) sidecars.release(ticket.peerState.bus)
        ticket.apply {
            wantedHealth = null
            pendingStop = null
            complete = false
            paused = false
            finder = null
            quotaClaim?.let { peerState = it }
        }
        if (quotaClaim == null) {
            check(ledger.releasePlacement(ticket.store))
            ticket.closing = true
            ticket.errorSignal.complete(Unit)
            tickets.remove(ticket.clock.infoHash)
            aliases.entries.removeAll { it.value === ticket }
        }
    }

    /**
     * A candidate must be complete, have no leases, hold a handle that is no longer valid, match
     * the identity exactly, and have no valid session handle for its hashes; any failed condition
     * returns null.
     */
    fun findReusable(
        lookup: String,
        identity: TorrentIdentity,
        manager: SessionManager,
    ): TorrentState2? {
        synchronized(lock) {
            val ticket = tickets[lookup] ?: return null
            val handle = ticket.wantedHealth ?: return null
            if (!ticket.complete || ticket.retries > 0 || handle.isValid() || ticket.identity != identity) {
                return null
            }
            val identities = listOfNotNull(identity.infoHashV1, identity.infoHashV2?.take(40)).distinct()
            identities.forEach { candidate ->
                val found = manager.find(Sha1Hash.parseHex(candidate))
                if (found != null && found.isValid()) return null
            }
            return ticket
        }
    }

    /**
     * Returns the pendingStop of the first record, in insertion order, whose handle equals native.
     */
    fun findGroup(native: TorrentHandle): PieceSelection? = synchronized(lock) {
        tickets.values.firstOrNull { it.wantedHealth == native }?.pendingStop
    }

    /**
     * getOrCompute and bindNative need this flag, and validate then requires a valid handle.
     */
    fun markValidated(ticket: TorrentState2): Unit = synchronized(lock) {
        if (tickets[ticket.clock.infoHash] !== ticket) throw TorrentPlacementUnconfirmedException()
        ticket.paused = true
    }

    /**
     * Looks up by primary key first, then by alias.
     */
    fun require(lookup: String): TorrentState2 = synchronized(lock) {
        tickets[lookup] ?: aliases[lookup] ?: throw TorrentPlacementUnconfirmedException()
    }

    /**
     * True only for a record with no validation and no handle that passes validate; runCatching
     * turns any throwable, including a pending stopSignal, into false.
     */
    fun tryRetain(
        ticket: TorrentState2,
        manager: SessionManager,
    ): Boolean {
        synchronized(lock) {
            if (ticket.paused || ticket.wantedHealth != null) return false
            return runCatching {
                validate(ticket, manager, false)
            }.isSuccess
        }
    }

    /**
     * Checks in order: the record is registered, no factory is running, the identity is unique in
     * the manager, no valid session handle other than its own uses its hashes, then the handle
     * state. It throws rather than returning a result.
     */
    fun validate(
        ticket: TorrentState2,
        manager: SessionManager,
        allowLabelless: Boolean = false,
    ) {
        synchronized(lock) {
            if (tickets[ticket.clock.infoHash] !== ticket) throw TorrentPlacementUnconfirmedException()
            ticket.stopSignal?.let { throw CompletionIOException(it) }
            ensureUniqueTorrent(ticket.identity, manager)
            val identity = ticket.identity
            listOfNotNull(identity.infoHashV1, identity.infoHashV2?.take(40)).distinct().forEach { candidate ->
                val found = manager.find(Sha1Hash.parseHex(candidate))?.takeIf { it.isValid() }
                if (found != null && found != ticket.wantedHealth) {
                    throw TorrentPlacementUnconfirmedException()
                }
            }
            val current = ticket.wantedHealth
            // A recorded but no longer valid handle is accepted as it is
            if (allowLabelless && current != null &&
                ticket.finder?.native == current && !current.isValid()
            ) {
                return
            }
            // A validated record must hold a valid handle.
            if (ticket.paused && (current == null || !current.isValid())) {
                throw TorrentPlacementUnconfirmedException()
            }
            // The infoHash field holds the save path chosen in acquireTicket and is compared with
            // the handle's actual save path.
            if (current != null && current.savePath() != ticket.infoHash) {
                throw TorrentPlacementUnconfirmedException()
            }
        }
    }

    /**
     * True only when native is the record's handle and the record is marked complete.
     */
    fun holdsNative(
        ticket: TorrentState2,
        native: TorrentHandle,
    ): Boolean = synchronized(lock) {
        ticket.wantedHealth == native && ticket.complete
    }
}
