/*
 * Runs one candidate's open-and-probe step alongside the selector's waiting logic. The async
 * branch opens a session, publishes it through sessionRef and lettuce, emits CandidateOpened and
 * then probes. Meanwhile awaitProbe receives that same deferred together with the time budget and
 * a getter that reads sessionRef live.
 */
package app.preparation

import app.anime.TorrentCandidate
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.tordelor.torrent.libtorrent.TorrentSession as LibtorrentSession
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.torrent2.PreparationRefusedException
import torrent2.StreamConfig
import app.torrent2.TaskUnavailableException
import torrent2.TorrentSession
import app.torrent2.TorrentStreamRequest

/**
 * Starts opening the current candidate in the background and then waits for the result.
 * A failed opening is logged and yields null, except for cancellation and the
 * selector's own exceptions, which are rethrown.
 */
internal suspend fun CoroutineScope.SelectionContinuation(
    selector: TorrentSourceSelector,
    candidateRef: Ref.ObjectRef<TorrentCandidate>,
    lettuce: Lettuce,
    policies: TorrentPolicies,
    onEvent: (BrakeAction) -> Unit,
    timeBudgetExpectedAtMs: Long,
    progress: SelectionProgress,
    startSelection: StartSelection,
    sessionRef: Ref.ObjectRef<TorrentSession?>,
    requestRef: Ref.ObjectRef<TorrentStreamRequest>,
    probeConfig: ProbeConfig,
    requestOnStream: Boolean,
    probeHooks: ProbeHooks,
    openConfig: OpenConfig,
    streamConfig: StreamConfig,
    maxViewerWaitMs: Int?,
    onStart: () -> Unit,
    engine: LibtorrentSession,
): Any? {
    // Launched in the receiver scope and handed to awaitProbe as a deferred rather than awaited
    // here.
    val opening = async {
        val session = try {
            selector.openSession(
                candidateRef,
                openConfig,
                requestRef,
                streamConfig,
                maxViewerWaitMs,
                onStart,
                engine,
            )
        } catch (e: CancellationException) {
            // Cancellation must propagate, or a cancelled open would be treated like an ordinary
            // failure.
            throw e
        } catch (e: EmitContinuation) {
            // These types are rethrown unchanged rather than turned into null, so the caller sees
            // them.
            throw e
        } catch (e: PreparationRefusedException) {
            throw e
        } catch (e: TaskUnavailableException) {
            throw e
        } catch (e: Throwable) {
            // Any other failure is logged with the candidate's source id, and the branch then
            // resolves to null instead of throwing.
            Platform.current().log(LogLevel.Warn, "SourceSelector", "Раздача ${candidateRef.element.sourceId} не открылась", e)
            return@async null
        }
        // Set before probing so the currentSession getter already sees it while the probe runs.
        sessionRef.element = session
        // lettuce receives the session through desiredReplayCount before the probe, which is
        // itself given lettuce.
        lettuce.desiredReplayCount = session
        // Emitted only after a successful open and before any probe result.
        onEvent(CandidateOpened(session.status, session.fileLengthBytes))
        // Its return value becomes the deferred's result.
        selector.probeSession(
            session,
            candidateRef.element,
            requestRef.element,
            probeConfig,
            lettuce,
            policies,
            requestOnStream,
            probeHooks,
        )
    }
    // Read once here, so later changes to candidateRef do not reach awaitProbe's candidate
    // argument.
    val candidate = candidateRef.element
    // A lambda rather than a value, because sessionRef stays null until the async branch assigns
    // it.
    val currentSession = { sessionRef.element }
    // coroutineScope makes this call wait for any children awaitProbe starts, and its result is
    // returned as is.
    return coroutineScope {
        selector.awaitProbe(
            progress,
            opening,
            candidate,
            lettuce,
            policies,
            currentSession,
            timeBudgetExpectedAtMs,
            startSelection,
            onEvent,
        )
    }
}
