/*
 * Suspend helpers for a cache and a stream: reserving space, summing the bytes other cached rows
 * still need, and summing storage use per volume, all from the manager's loaded rows. A shared
 * atomic holder keeps one session running at a time by cancelling the previous one before the new
 * one runs. A prefetch races an optional deadline and returns a reason string when it does not
 * finish. A sampling loop feeds progress into a sliding window to publish readiness and an ETA.
 */
package app.cache2

import a6.BufferMonitor
import app.image.SessionProvider
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.selects.select
import org.tordelor.torrent.libtorrent.CacheCoroutine
import org.tordelor.torrent.libtorrent.RowMapper
import org.tordelor.torrent.libtorrent.SessionFilter
import app.torrent2.StreamRequest
import app.torrent2.StreamSession
import app.cache3.CacheEntry
import app.preparation.EtaUpdate
import app.preparation.SelectHandler
import app.preparation.StreamController
import app.preparation.StreamItem

suspend fun CacheManager.reserve(
    infoHash: String, ownerId: String, request: ReservationSpec
): Enum<*> {
    // Returns tryReserve's enum result unchanged.
    return CacheManager.tryReserve(this, infoHash, ownerId, request)
}

/**
 * Sums the bytes still to be written for every cached row except the one
 * identified by [infoHash] and [ownerId].
 */
suspend fun CacheManager.summarize(
    infoHash: String, ownerId: String, downloaded: LinkedHashMap<String, Long>
): Long {
    // A row is skipped only when both infoHash and ownerId match, so the caller's own entry is
    // never counted, or when isIgnored rejects it.
    val others = loadRows().filterNot { row ->
        (row.infoHash == infoHash && row.ownerId == ownerId) || this.isIgnored(row)
    }
    var total = 0L
    for (row in others) {
        val size = row.sizeBytes
        // The map is keyed by row.key(), and a missing key counts as 0 downloaded bytes.
        val summary = CacheEntry(row.infoHash, size, row.lastAccessed, downloaded[row.key()] ?: 0L)
        var added = 0L
        // Rows with this exact owner id use the manager's downloadedBytes instead of the passed
        // map, clamped at zero: size 100 with 130 downloaded adds 0.
        if (row.ownerId == "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb") {
            added = maxOf(0L, size - (this.downloadedBytes(row.key()) ?: 0L))
        } else {
            // remainingBytes is told whether the map has the key, so a missing entry and a
            // recorded 0 can give different results.
            added = summary.remainingBytes(downloaded.containsKey(row.key()))
        }
        total += added
    }
    return total
}

@Suppress("UNCHECKED_CAST")
suspend fun CacheManager.storageBytes(directory: File): Long {
    // Any active override makes the total 0 without loading rows.
    if (this.activeOverride != null) {
        return 0L
    }
    val volume = this.volumes.resolve(directory)
    val torrentSession = this.session.get()
    // Rows that the mapper turns into null are dropped before sizeBytes is summed.
    return loadRows().asSequence()
        .filterNot(RowFilter(this, 1) as (CacheRow) -> Boolean)
        .filterNot(SessionFilter(torrentSession, 3) as (CacheRow) -> Boolean)
        .mapNotNull(RowMapper(this, 6, volume) as (CacheRow) -> CacheRow?)
        .sumOf { row -> row.sizeBytes }
}

/**
 * Starts a new session, cancelling and joining the previous one first; the
 * holder is cleared again once [session] finishes.
 */
suspend fun <R> CoroutineScope.probeWithReference(
    sessionInitializer: (CoroutineScope) -> Any?,
    currentSession: AtomicReference<v0.q?>,
    session: suspend (Any?) -> R
): R {
    val newSession = v0.q(this.coroutineContext.job, sessionInitializer(this))
    // getAndSet publishes the new holder before the old one's a is cancelled and joined, so
    // concurrent callers always see the newest.
    val previous = currentSession.getAndSet(newSession)
    if (previous != null) {
        previous.a.cancelAndJoin()
    }
    try {
        return session(newSession.b)
    } finally {
        // compareAndSet clears the holder only if it is still this one, leaving in place a newer
        // session started meanwhile.
        currentSession.compareAndSet(newSession, null)
    }
}

suspend fun openStream(
    controller: StreamController, item: StreamItem, onEvent: (Any?) -> Unit
): Any? {
    return StreamController.open(controller, item, onEvent)
}

@Suppress("UNCHECKED_CAST")
suspend fun CoroutineScope.placeholderCompletion(
    deadline: Deferred<*>?,
    request: StreamRequest,
    streamSession: StreamSession
): String? {
    val prefetch = async(
        block = CacheCoroutine(request, streamSession, null, 21) as suspend CoroutineScope.() -> Boolean
    )
    // With no deadline, the call waits on the prefetch alone.
    val completed: Boolean = if (deadline == null) {
        prefetch.await()
    } else {
        // select resumes with whichever Deferred completes first, and each handler maps that
        // result to a Boolean.
        select<Boolean> {
            prefetch.onAwait(SelectHandler(2, 1, null) as suspend (Boolean) -> Boolean)
            deadline.onAwait(j0.a0_2(2, 8, null) as suspend (Any?) -> Boolean)
        }
    }
    // Cancelling stops a prefetch that lost the race and has no effect if it already finished.
    prefetch.cancel(null)
    // A null return means success. Otherwise the first message is returned if the deadline has
    // completed, and "PrefetchBudgetExhausted" if the prefetch finished with false.
    if (!completed) {
        return if (deadline != null && deadline.isCompleted) {
            "\u0441\u0440\u043e\u043a \u0437\u0440\u0438\u0442\u0435\u043b\u044f \u0438\u0441\u0442\u0451\u043a"
        } else {
            "PrefetchBudgetExhausted"
        }
    }
    return null
}

/**
 * Samples the stream progress every 250 ms and publishes readiness and an
 * estimated time to completion in milliseconds.
 */
suspend fun sampleRecheckRate(
    sessionProvider: SessionProvider,
    monitor: BufferMonitor,
    started: Ref.BooleanRef,
    onStarted: (EtaUpdate) -> Unit
): Nothing {
    // onStarted receives this same eta state, so its listener sees every later estimate.
    val eta = monitor.eta
    delay(250L)
    while (true) {
        val progress = sessionProvider.invoke()?.state()?.value?.progress
        monitor.ready.value = monitor.readinessCheck.isReady(progress)
        val estimator = monitor.etaEstimator
        val window = estimator.window
        val samples = estimator.samples
        val estimate: Long?
        if (progress == null) {
            // Losing progress empties the window, so estimates restart from fresh samples.
            samples.clear()
            estimate = null
        } else {
            samples.addLast(progress.partsPerMillion)
            // At most window+1 samples are kept, so first and last span window intervals of 250
            // ms.
            if (samples.size > window + 1) {
                samples.removeFirst()
            }
            if (samples.size > window) {
                val delta = samples.last() - samples.first()
                if (delta > 0) {
                    // progress is counted in millionths of the whole
                    val remaining = maxOf(0, 1000000 - samples.last())
                    // With window 4 and samples going from 200000 to 400000, remaining is 600000,
                    // and 600000*4*250/200000 gives 3000 ms.
                    estimate = remaining.toLong() * window * 250L / delta
                } else {
                    estimate = null
                }
            } else {
                estimate = null
            }
        }
        eta.value = estimate
        if (progress != null) {
            // The flag is shared with the caller, so onStarted fires once, on the first non-null
            // progress.
            if (!started.element) {
                started.element = true
                onStarted(EtaUpdate(eta))
            }
        }
        // The loop never exits normally and ends only when its coroutine is cancelled.
        delay(250L)
    }
}

@Suppress("UNCHECKED_CAST")
suspend fun o1.f0_2.detectPresses(
    interactionSource: ha.c_2,
    pressed: j0.z0_2,
    onClick: j0.z0_2
) {
    val onPress = y.e1_2(interactionSource, pressed, null)
    val onTap = p.a1_2(onClick, 5)
    val pressScope = p.l0_2(this)
    // coroutineScope returns only after every child started inside it has finished.
    coroutineScope(a0.f_2(this, onPress, onTap, pressScope, null) as suspend CoroutineScope.() -> Unit)
}
