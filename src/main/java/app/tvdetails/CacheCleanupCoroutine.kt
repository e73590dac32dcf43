/*
 * Decides whether to start a starvation wait for a torrent playback session and, when it starts,
 * publishes it on the view model and launches its deadline, seek-progress and monitor coroutines.
 * A second routine runs drag detection and resets node state when cancelled. A third reconciles
 * pending cache records, registry keys and on-disk cache directories, then deletes directories
 * nothing refers to. The wait routine reads and writes view model state (activeStream, updateFlag,
 * starvationStats), so its currency checks must come before any of those writes.
 */
package app.tvdetails

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.viewModelScope
import buffering.Action
import app.cache3.EntryFacts
import app.cache3.PollInfo
import app.cache2.AppContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.tordelor.common.platform.Platform
import nb.LogLevel
import org.tordelor.torrent.libtorrent.PointerGestures
import org.tordelor.torrent.libtorrent.PoolOwner
import org.tordelor.torrent.libtorrent.SessionOptions
import player.StartState
import playback.ScanSource
import app.torrent2.PlaybackSession
import torrent.TorrentSession
import app.util2.HelperUtils
import java.io.File
import java.util.concurrent.CancellationException

suspend fun startStarvationWait(
    session: TorrentSession,
    seekToken: SeekRequest?,
    viewModel: TvDetailsViewModel,
    entry: ScanSource?,
    label: String,
    facts: EntryFacts?,
) {
    // The player's reported start position is read only in memory mode or for a seek; otherwise
    // fromMs stays null and the counter gets no starting seconds.
    val fromMs: Long? = if (session.status() != PlaybackSession.Memory && seekToken == null) {
        null
    } else {
        (viewModel.awaitPlaybackState() as? StartState)?.value
    }

    // Each suspending call is followed by a currency check, so a replaced session or seek returns
    // here before any view model state is changed.
    if (!viewModel.isSourceCurrent(seekToken, session)) return
    val source = entry ?: viewModel.repository2.settings.first().scanSource ?: ScanSource.Speed
    if (!viewModel.isSourceCurrent(seekToken, session)) return

    val isSeek = seekToken != null
    val streamRate = viewModel.sessionTimings.firstOrNull { it.session === session }?.startTimeMs
        ?: viewModel.startTimeMs
    // Fallback rate is remaining * 1000 / streamRate, e.g. 5_000_000 remaining over 2000 gives
    // 2_500_000; a non-positive streamRate gives 0 instead of dividing by zero.
    val requiredBps = facts?.requiredBps
        ?: if (streamRate > 0L) session.remaining() * 1000L / streamRate else 0L
    val inMemoryMode = session.status() == PlaybackSession.Memory
    val baseRate = facts?.aheadSeconds
        ?: if (isSeek) session.torrentStatus().value.downloadRateBps.takeIf { it > 0L } else null
    val status = session.torrentStatus().value
    // The budget window is (streamRate - position) / 1000 seconds, e.g. (90_000 - 30_000) / 1000 =
    // 60. Layout is reserved only for a seek in memory mode, and payloadRateBps is zeroed only
    // when the seek's sourceId equals status.stage.
    val sample = HelperUtils.trimRangeToBudget(
        status,
        (streamRate - (seekToken?.positionMs ?: viewModel.positionMs)) / 1000L,
        reserveLayout = isSeek && inMemoryMode,
    )
        .let { if (seekToken == null || status.stage != seekToken.sourceId) it else it.copy(payloadRateBps = 0L) }
    val targets = viewModel.filterSources(session, facts?.aheadSeconds, source)
    val nowMs = viewModel.elapsedMsState.value
    val verdict = facts?.entry ?: PollInfo.Verdict
    val fromSeconds = fromMs?.let { it / 1000L }
    // Only non-seek waits pass the starting seconds to the counter.
    val counter = PoolOwner(requiredBps, baseRate, if (isSeek) null else fromSeconds)
    // A deficit is recorded only when memory mode leaves the sample unsatisfied.
    val memoryDeficit = if (inMemoryMode && !sample.satisfied) sample.deficitBytes else null
    val info = StarvationWait(
        nowMs,
        session,
        label,
        verdict,
        seekToken,
        requiredBps,
        counter,
        memoryDeficit,
        streamRate,
        targets,
        viewModel.defaultSource(session),
    )
    // Attempts are counted before evaluation, so a wait that ends as Done still counts. startValue
    // snapshots currentValue for later comparison.
    if (!isSeek) {
        val stats = viewModel.starvationStats
        stats.attempts++
        stats.startValue = stats.currentValue
        stats.active = true
        stats.resolved = false
    }
    // Only Start publishes anything. Done clears the active flag and logs why.
    when (val decision = counter.evaluate(sample)) {
        is Action.Start -> {
            if (isSeek) {
                val pick = viewModel.getActiveSource(session)
                info.activeSource = pick
                info.activeSourceName = pick?.name
            }
            viewModel.activeStream = info
            viewModel.updateFlag.value = false
            // A seek wait gets its deadline once, from the player's reported lead time.
            if (seekToken != null && fromMs != null && seekToken.deadlineMs == null) {
                // For example, a 4000 ms lead at elapsedRealtime 100_000 sets a deadline of
                // 104_000.
                seekToken.deadlineMs = fromMs + SystemClock.elapsedRealtime()
            }
            // The deadline job is launched whenever the token carries a deadline, including one
            // set by an earlier call.
            seekToken?.deadlineMs?.let { deadline ->
                info.deadlineJob = viewModel.viewModelScope.launch(viewModel.dispatcher) {
                    viewModel.awaitStarvationDeadline(deadline, info)
                }
            }
            viewModel.onStarvationWaitStarted()
            Log.i(
                "TvDetailsViewModel",
                "Starvation wait: started " +
                    TvDetailsViewModel.describeWait(info, decision, session.torrentStatus().value),
            )
            TvDetailsViewModel.applySample(info, sample)
            viewModel.publishSessionUpdate(info, decision)
            if (isSeek) {
                info.progressJob = viewModel.viewModelScope.launch(viewModel.dispatcher) {
                    viewModel.trackSeekProgress(status, session, info)
                }
            }
            // The monitor runs for both seek and non-seek waits and is launched after info is
            // already published as activeStream.
            info.monitorJob = viewModel.viewModelScope.launch(viewModel.dispatcher) {
                viewModel.monitorStarvationWait(info)
            }
        }
        is Action.Done -> {
            if (!isSeek) {
                viewModel.starvationStats.active = false
            }
            Log.i(
                "TvDetailsViewModel",
                "Starvation wait: not started why=${decision.why} rate=$baseRate requiredBps=$requiredBps",
            )
        }
    }
}

/**
 * On cancellation, node.A?.k(p.n_2.a) is called first. The exception is rethrown only if this
 * scope is no longer active; otherwise it is swallowed and the function returns normally.
 */
suspend fun CoroutineScope.runDragDetection(
    node: p.y0_2,
    pointerScope: o1.f0_2,
    state: a7.j_2,
    interaction: m.q1_2,
    onStart: p.z_2,
    onEnd: p.z_2,
    onDrag: a7.i_2,
) {
    try {
        val gestureState = node.w
        PointerGestures.detectDrag(
            pointerScope,
            p.w_2(onEnd, kotlin.jvm.internal.v_2(0), gestureState, state, onDrag, onStart, interaction, null),
        )
    } catch (e: CancellationException) {
        node.A?.k(p.n_2.a)
        if (!isActive) throw e
    }
}

suspend fun runCacheCleanup(
    context: AppContext,
) {
    // A pending record is restored only if its name passes isNamed and the engine lacks the
    // torrent. The session is opened just for the restore, and release runs in finally even if
    // restore throws.
    for (record in context.cacheStore2.pendingRecords()) {
        if (context.isNamed(record.infoHash, record.savePath, record.cacheKey) &&
            !context.engine.get().hasTorrent(record.infoHash)
        ) {
            val opened = context.openSession(record.toKey(), SessionOptions(1, 1, null)) ?: continue
            try {
                context.restore(record.toKey(), record.savePath, opened.handle)
            } finally {
                context.release(record.infoHash, opened)
            }
        }
    }

    // A key is forgotten only when its download is idle, the engine lacks it and lookup finds
    // nothing.
    for (key in context.registry.keys()) {
        val infoHash = key.infoHash
        if (!context.downloads.isBusy(infoHash) && !context.engine.get().hasTorrent(infoHash)) {
            if (context.lookup(infoHash, key.savePath) == null) {
                context.forget(key, true)
            }
        }
    }

    // A null listing, such as a missing directory, is treated as empty.
    val dirs = (context.directory.listFiles() ?: emptyArray())
        .filter(File::isDirectory)
        .filter { dir -> context.isNamed(dir.name, dir.absolutePath, "cache:00000000-0000-0000-0000-000000000000") }
        .map { dir -> dir to context.cacheStore.directoryFor(dir) }
    // Canonical files are compared so that different spellings of the same path match.
    val protected = context.cacheStore2.records()
        .map { record -> File(record.savePath).canonicalFile }
        .toSet()
    // Remove cache directories that no record or download still points to.
    for ((dir, facts) in dirs) {
        if (dir.canonicalFile in protected) continue
        // Directories whose facts yield no lease are left alone.
        val lease = context.cacheStore.leaseFor(facts) ?: continue
        lease.use {
            // The orphan test is repeated under the mutex against fresh records and the download
            // snapshot, because either may have changed since protected was built.
            val orphan = context.mutex.withLock {
                context.isNamed(dir.name, dir.absolutePath, "cache:00000000-0000-0000-0000-000000000000") &&
                    context.cacheStore2.records().none { File(it.savePath).canonicalFile == dir.canonicalFile } &&
                    context.downloads.snapshot().savePaths.values.none { File(it).canonicalFile == dir.canonicalFile }
            }
            // Removal runs inside lockUnlocked with the lease. A false result leaves the directory
            // and logs a warning.
            if (orphan && !context.cacheStore.lockUnlocked(lease) { context.removeDirectory(dir) }) {
                val msg = "Каталог-сирота не удалился, место не возвращено: " + dir.absolutePath
                Platform.current().log(LogLevel.Warn, "TorrentCacheManager", msg, null)
            }
        }
    }
}
