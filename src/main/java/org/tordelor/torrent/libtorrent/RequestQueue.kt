/*
 * Tracks the transfer sessions launched for one download source, each held in a JobSlot with its
 * coroutine job and completion signal. launch builds a session and registers its slot before
 * obtaining the reader. It then starts a lazy job whose end handler marks the source Failed and
 * drops the slot unless the source is Accepted. hasActive, canServe and isLive inspect the shared
 * slot list, while cancelAll and the await methods walk it and join the jobs.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import app.download.DownloadRecipient
import app.download.DownloadSourceKey
import app.download.TransferResult
import app.download.TransferSession
import app.download.TransferState
import app.cache3.PayloadReader as HeadProbe
import org.tordelor.torrent.libtorrent.PlanOutcome as ProbeOutcome
import app.cache3.HeadTailPlan
import app.cache3.PieceRange

class RequestQueue(
  private val key: DownloadSourceKey,
  private val length: Long,
  private val scope: CoroutineScope,
  private val policy: PieceRange,
  private val config: (HeadTailPlan) -> Unit,
  private val launcher: (PrefixReader, Long, Long) -> HeadProbe,
  private val onCancel: suspend (PieceRange) -> Unit,
  private val onFinish: (ProbeOutcome) -> Unit,
  private val context: TorrentActionSwitch,
) {
  /**
   * Copy-on-write, so the loops here iterate a snapshot while job end handlers remove slots at the
   * same time.
   */
  private val entries = CopyOnWriteArrayList<JobSlot>()

  // Waits for every job to end and for its completion to be signalled.
  suspend fun awaitEntries() {
    for (e in entries) {
      e.job.join()
      e.completion.await()
    }
  }

  suspend fun awaitJobs() {
    for (e in entries) e.job.join()
  }

  /**
   * Since && binds tighter than ||, a slot counts when its source is Pending, or when it is
   * Accepted, its completion is not yet signalled, and it is either inactive or its recorded
   * result is Saved.
   */
  fun hasActive(): Boolean = entries.any {
    val state = it.source.state.value
    state == TransferState.Pending ||
        state == TransferState.Accepted &&
            !it.completion.isCompleted &&
            (!it.cancelled || it.active == TransferResult.Saved)
  }

  /**
   * Every source is moved to Cancelled under its lock and cancelled before any job is joined, so
   * all cancellations start before the first wait.
   */
  suspend fun cancelAll() {
    for (e in entries) {
      synchronized(e.source.lock) {
        e.source.cancelled = true
      }
      e.source.cancel()
    }
    for (e in entries) e.job.join()
  }

  /**
   * While the source is Accepted the slot stays listed and its completion stays pending, so
   * awaitEntries keeps waiting on it.
   */
  internal fun removeFailed(entry: JobSlot) {
    entry.source.reject()
    entry.source.complete(TransferResult.Failed)
    if (entry.source.state.value != TransferState.Accepted) {
      entry.completion.complete(Unit)
      entries.remove(entry)
    }
  }

  // True when the piece is covered by this queue and some transfer is still live.
  fun canServe(piece: Int): Boolean = policy.contains(piece) && entries.any { isLive(it) }

  fun launch(context: TorrentActionSwitch): TransferSession {
    // The counter is shared by all queues and decremented, so successive ids run -1, -2, -3.
    val id = idCounter.decrementAndGet()
    // lateinit because the session's result callback writes into the slot that is built from that
    // same session.
    lateinit var transfer: JobSlot
    val placement = this.context.torrent.placement()
    val session =
        TransferSession(
            key,
            length,
            { transfer.cancelled = true },
            placement,
            { _: DownloadRecipient -> entries.any { isLive(it) } },
        )
    transfer = JobSlot(session)
    // Registered before the reader is obtained, so canServe already counts this slot; it is
    // removed again if obtaining the reader throws.
    entries.add(transfer)
    val reader =
        try {
          context.invoke()
        } catch (t: Throwable) {
          session.reject()
          entries.remove(transfer)
          throw t
        }
    // Started only after the completion handler is in place.
    transfer.job = scope.launch(start = CoroutineStart.LAZY) { transfer.active = session.completion.await() }
    // Runs on normal end, failure or cancellation, so every started slot passes through
    // removeFailed.
    transfer.job.invokeOnCompletion { removeFailed(transfer) }
    transfer.job.start()
    return session
  }

  companion object {
    private val idCounter = AtomicInteger()

    /**
     * Unlike hasActive, an Accepted slot stays live while its completion is pending, or afterwards
     * if its recorded result is anything but Saved.
     */
    internal fun isLive(e: JobSlot): Boolean {
      val state = e.source.state.value
      return state == TransferState.Pending ||
          state == TransferState.Accepted &&
              (!e.completion.isCompleted || e.active != TransferResult.Saved)
    }
  }
}
