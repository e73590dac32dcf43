/*
 * Wraps one shared TorrentSession4 for a single owner, forwarding most calls to it and turning
 * them into no-ops once the handle is closed. Construction registers this owner's demand entry in
 * the session's clock source and, for playback owners only, a playback id in the session's
 * playbackIds set. Coroutine jobs, piece streams and storage handles obtained through the
 * wrapper are recorded under `lock` so that closing can cancel, close or pause them. Both close
 * and pauseTransfers run closeInternal, which takes effect once and differs only in the keep flag
 * handed to closeResources.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import app.cache3.PieceRange
import app.cache3.QueueSizes
import app.cache3.ReadResult
import app.download.DownloadSourceKey
import app.download.TransferSession
import app.storage2.TorrentPlacement
import app.torrent2.NextEpisodeRequest
import app.torrent2.OwnerPurpose
import app.torrent2.PieceChannel
import app.torrent2.PieceEpoch
import app.torrent2.PlaybackSession
import app.torrent2.PlayerSample
import app.torrent2.ReadPositions
import app.torrent2.SessionDefaults
import app.torrent2.SessionOptions
import app.torrent2.StorageHandle
import app.torrent2.TorrentSession
import app.tvdetails.TorrentReader
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job

internal class TorrentHandle(
    private val session: org.tordelor.torrent.libtorrent.TorrentSession,
    private val purpose: OwnerPurpose,
) : TorrentSession {
    /**
     * Guards closed, sessionId, registered and the jobs, handles and closeables collections;
     * session.playbackIds may be locked while holding it, but the clock source never is.
     */
    internal val lock = Any()
    /**
     * Jobs of removePeer calls still in flight; closeInternal cancels every one of them.
     */
    private val jobs = mutableSetOf<Job>()
    /**
     * Streams handed out by pieceChannel; closeInternal snapshots and clears this set, then closes
     * the streams after releasing the lock.
     */
    internal val handles = mutableSetOf<TorrentInputStream>()
    /**
     * Storage handles from openStorage; each is paused and the list is cleared on close.
     */
    private val closeables = mutableListOf<StorageHandle>()

    /**
     * Only closeInternal writes this, and only from false to true, so a closed handle never
     * reopens.
     */
    @Volatile
    private var closed = false
    /**
     * Non-null only for a playback handle that has not been closed yet.
     */
    private var sessionId: Long?
    private var registered = false
    /**
     * Key of this handle's entry in clock.entries; pieceChannel streams and requestPiece also
     * receive it.
     */
    private val token: JobScope

    init {
        val clock = session.clockSource
        val armFirstDemand = session.armFirstDemand
        val demanding = purpose == OwnerPurpose.Playback || purpose == OwnerPurpose.Preparation
        // Registers this handle's demand with the session's clock source.
        token =
            synchronized(clock) {
                val created = JobScope()
                val state = Demand2()
                state.needed = true
                // Non-demanding purposes are always armed. A Playback or Preparation handle is
                // armed only when it is the first registration on this clock and armFirstDemand is
                // set, so a second playback handle starts unarmed.
                state.started = !demanding || (!clock.anyRegistered && armFirstDemand)
                state.waiters = 0
                clock.entries[created] = state
                clock.anyRegistered = true
                // Every change to clock.entries bumps version, here and in clearCache and
                // closeInternal.
                clock.version += 1L
                created
            }
        // Called after each change to the demand entries, always outside the clock lock.
        session.resetTailDemand()
        // Only playback handles hold a session id.
        sessionId =
            if (purpose == OwnerPurpose.Playback) {
                val id =
                    synchronized(session.playbackIds) {
                        // The counter belongs to TorrentSession4 itself, so ids are unique across
                        // all sessions. bytesTotal is incremented both here and when the id is
                        // removed, so it counts changes to the set rather than its size.
                        val next = org.tordelor.torrent.libtorrent.TorrentSession.playbackIdCounter.incrementAndGet()
                        session.playbackIds.add(next)
                        session.bytesTotal.incrementAndGet()
                        next
                    }
                session.updateHistory()
                id
            } else {
                null
            }
    }

    val isClosed: Boolean
        get() = synchronized(lock) { closed }

    override fun seekTo(position: Long) {
        // Check-then-forward: a close that happens after this check does not stop the forwarded
        // call.
        if (isClosed) return
        session.seekTo(position)
    }

    override fun addListener(listener: NextEpisodeRequest) {
        if (isClosed) return
        session.addListener(listener)
    }

    override suspend fun handleMessage(): Long {
        if (isClosed) return 0
        return session.handleMessage()
    }

    override fun getOptions(): SessionOptions {
        // Returns Empty for a closed handle and for every handle that is not a playback handle,
        // since only those have a sessionId.
        val id = synchronized(lock) { if (closed) null else sessionId } ?: return SessionDefaults.Empty
        return session.readHeldPiece(id) ?: SessionDefaults.Empty
    }

    override fun announceTo(queues: QueueSizes) {
        // Unlike the other setters, this forwards while holding the lock, so the call cannot
        // overlap closeInternal.
        synchronized(lock) {
            if (!closed) {
                session.announceTo(queues)
            }
        }
    }

    override fun checkHealth() {
        if (isClosed) return
        session.checkHealth()
    }

    override suspend fun sendRequests(range: PieceRange) {
        if (isClosed) return
        session.sendRequests(range)
    }

    /**
     * Read-only queries such as this one are forwarded even after close.
     */
    override fun getSchedule(): TorrentPlacement? {
        return session.getSchedule()
    }

    override fun verify() {
        if (isClosed) return
        session.verify()
    }

    /**
     * Not guarded; it still waits on the session after close.
     */
    override suspend fun awaitReady() = session.awaitReady()

    override fun getEventSink(): TransferSession? {
        return synchronized(lock) { if (closed) null else session.getEventSink() }
    }

    override fun reset() {
        if (isClosed) return
        session.reset()
    }

    override fun flushState() {
        if (isClosed) return
        session.flushState()
    }

    override fun getCursors(): ReadPositions? {
        return session.getCursors()
    }

    override suspend fun waitForPiece(piece: Long) {
        if (isClosed) return
        session.waitForPiece(piece)
    }

    override fun setReadAhead(bytes: Long) {
        if (isClosed) return
        session.setReadAhead(bytes)
    }

    override fun setRange(
        first: Long,
        last: Long,
        offset: Long,
    ) {
        if (isClosed) return
        session.setRange(first, last, offset)
    }

    override suspend fun addPeer(range: PieceRange): Boolean {
        if (isClosed) return false
        return session.addPeer(range)
    }

    override fun getConfig(): DownloadSourceKey? {
        return session.getConfig()
    }

    override fun setEnabled(enabled: Boolean) {
        if (isClosed) return
        session.setEnabled(enabled)
    }

    /**
     * Forwarded whether or not the handle is closed.
     */
    override suspend fun fetchPiece() {
        session.fetchPiece()
    }

    override fun start2() {
        if (isClosed) return
        session.start2()
    }

    override val size: Long
        get() = session.size

    /**
     * Reports false as soon as the handle closes, regardless of the session's own state.
     */
    override val active: Boolean
        get() = !isClosed && session.active

    override val totalBytes: Long
        get() = session.totalBytes

    override val remaining: Long
        get() = session.remaining

    override fun hasPiece(index: Int): Boolean = session.hasPiece(index)

    override fun getName(): String = session.getName()

    override val isStopped: Boolean
        get() = session.isStopped

    override fun setListener(sample: PlayerSample) {
        if (isClosed) return
        session.setListener(sample)
    }

    // Runs in a scope whose job is cancelled when this handle closes.
    override suspend fun removePeer(range: PieceRange) =
        coroutineScope {
            val job = coroutineContext.job
            synchronized(lock) {
                // If the handle is already closed, the scope's job is cancelled before
                // session.removePeer runs, so that call starts inside a cancelled scope.
                if (closed) job.cancel() else jobs.add(job)
            }
            try {
                session.removePeer(range)
            } finally {
                // Runs even when the call is cancelled, so jobs holds only live calls.
                synchronized(lock) { jobs.remove(job) }
            }
        }

    override fun openStorage(used: Function0<Unit>): StorageHandle? {
        return synchronized(lock) {
            // Checked under the same lock closeInternal uses, so no storage handle is added after
            // the list has been paused and cleared.
            if (closed) return@synchronized null
            session.openStorage(used)?.also { closeables.add(it) }
        }
    }

    override fun clearCache() {
        if (isClosed) return
        val clock = session.clockSource
        synchronized(clock) {
            // Unlike closeInternal, this keeps the entry and only clears needed; nothing changes
            // if the entry is already gone.
            val state = clock.entries[token]
            if (state != null) {
                state.needed = false
                clock.version += 1L
            }
        }
        session.resetTailDemand()
    }

    override fun pauseTransfers() {
        // Same teardown as close, but with keep set to false.
        closeInternal(keep = false)
    }

    override val tracker: PieceEpoch?
        get() = session.tracker

    override fun resumeTransfers() {
        if (isClosed) return
        session.resumeTransfers()
    }

    override fun compact() {
        val enter =
            synchronized(lock) {
                // Only the first compact on an open handle sets registered. That first call
                // increments activeCount and calls onEvict, and closeInternal later decrements
                // once if registered was set.
                !closed && !registered && run {
                    registered = true
                    true
                }
            }
        if (enter) {
            session.activeCount.incrementAndGet()
            session.onEvict()
        }
        // The handle may have closed between the registration step and this point, so the state is
        // checked again.
        if (isClosed) return
        session.compact()
    }

    override val pieceChannel: PieceChannel
        get() {
            val channel =
                synchronized(
                    lock,
                ) {
                    // Every read of pieceChannel builds a new stream. The stream checks the `{
                    // isClosed }` lambda to see if this handle has closed.
                    val stream =
                        TorrentInputStream(
                            session,
                            TorrentReader(session.controlGate),
                            token,
                        ) { isClosed }
                    // A stream built after close is closed at once but is still returned.
                    if (closed) {
                        stream.close()
                    } else {
                        handles.add(stream)
                    }
                    stream
                }
            return channel
        }

    override fun setName(reason: String) {
        if (isClosed) return
        session.setName(reason)
    }

    override val cursor: Long?
        get() = session.cursor

    override val header: FileLayout
        get() = session.header

    override fun setLimits(
        downloadLimit: Long,
        uploadLimit: Long,
        connectionLimit: Long,
    ) {
        if (isClosed) return
        session.setLimits(downloadLimit, uploadLimit, connectionLimit)
    }

    override val storageMode: PlaybackSession?
        get() = session.storageMode

    override fun getMetadata(): ReadResult = session.getMetadata()

    override fun close() {
        closeInternal(keep = true)
    }

    override fun setPaused(paused: Boolean) {
        if (isClosed) return
        session.setPaused(paused)
    }

    private fun closeInternal(keep: Boolean) {
        val (snapshotReaders, wasRegistered) =
            synchronized(
                lock,
            ) {
                // Makes closeInternal idempotent, so a repeat close or pauseTransfers returns
                // before doing any work.
                if (closed) return
                closed = true
                jobs.toList().forEach { job -> job.cancel() }
                sessionId?.let { id ->
                    synchronized(session.playbackIds) {
                        // Increments bytesTotal only if the id was still present, mirroring the
                        // increment made when it was added.
                        if (session.playbackIds.remove(id)) session.bytesTotal.incrementAndGet()
                    }
                    session.updateHistory()
                }
                sessionId = null
                closeables.forEach { it.pause() }
                closeables.clear()
                Pair(
                    handles.toList().also { handles.clear() },
                    registered,
                )
            }
        val clock = session.clockSource
        // The clock lock is taken only after `lock` is released, keeping the two locks unnested.
        synchronized(clock) {
            if (clock.entries.remove(token) != null) {
                clock.version += 1L
            }
        }
        session.resetTailDemand()
        // Streams are closed outside `lock`; they check isClosed, which takes that lock.
        snapshotReaders.forEach { it.close() }
        // Undoes the activeCount increment made by the first compact call.
        if (wasRegistered) session.activeCount.decrementAndGet()
        // Runs last, after demand, ids, jobs, storages and streams have all been released.
        session.closeResources(keep, purpose)
    }

    override val blockCursor: Long?
        get() = session.blockCursor

    override val lastActivity: Long?
        get() {
            // Returns null after close instead of the session's value.
            if (isClosed) return null
            return session.lastActivity
        }

    override suspend fun requestPiece() {
        // Passes this handle's demand token and is forwarded even after close.
        session.requestPiece(token)
    }

    override val hasName: Boolean
        get() = session.hasName

    /**
     * Called for each torrent of a closing registry that sits in the pinned cache root: the handle
     * closes as close() does, keeping the session's data.
     */
    fun markClosing() = closeInternal(keep = true)

    /** Shutdown requested by the owner: the handle closes as pauseTransfers() does. */
    fun requestShutdown() = pauseTransfers()

    /** Runs the handle's deferred compaction (registration then session compact), as compact(). */
    fun runDeferredAction() = compact()
}
