/*
 * Runs one session job for a piece, with the branch chosen by kind: apply the piece policy through
 * the disk pool, report a piece status, reserve read-cache space, or settle the piece in the queue
 * and scheduler. Each branch reads shared session state under its own lock. Status uses
 * stateGuard.lock, reservations use the store monitor, and queue updates use queueLock and the
 * scheduler monitor, with completionLock taken before the completion callback. The result is Unit,
 * a PieceStatus or a Reservation, so callers must cast it according to kind.
 */
package org.tordelor.torrent.libtorrent

import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.update
import pending.ReadTicket
import storage.ReadKey

/**
 * Задача сессии по куску [currentPiece]; что именно делать, задаёт [kind]:
 * 0 — выставить политику куска, 1 — прочитать его состояние,
 * 2 — зарезервировать место под чтение, иначе — обновить учёт куска.
 */
class PieceTask(
  val owner: TorrentSession,
  val currentPiece: Int,
  val kind: Int
) : () -> Any {

  override fun invoke(): Any = when (kind) {
    KIND_ARM_DEADLINE -> {
      owner.disk.memoryPool.setPiecePolicy(
        owner.handle,
        owner.pieceCount,
        currentPiece,
        owner.fileIndex
      )
      Unit
    }
    // A status is computed only for a piece that is not skipped, not already available and not
    // busy; any other piece gets PieceStatus(3, false) without the pool being asked.
    KIND_PIECE_STATUS -> synchronized(owner.statusLock) {
      val skipped = TorrentSession.isPieceSkippable(owner, currentPiece)
      if (!skipped && !owner.hasPiece(currentPiece) && !owner.isPieceHeld(currentPiece)) {
        val location = owner.disk.memoryPool.locatePiece(owner.handle, currentPiece)
        val state = location.state
        val place = location.place()
        PieceStatus(state, place.ordinal == 3 || place.ordinal == 0)
      } else {
        PieceStatus(3, false)
      }
    }
    KIND_RESERVE_CACHE -> {
      // In this branch currentPiece is read as a byte length; for example, fileSpan.start 1000 and
      // currentPiece 200 give end 1200, which passes the require below.
      val length = currentPiece.toLong()
      val end = owner.fileSpan.start + length
      var reservation: Reservation? = null
      val store = owner.readCache?.store
      if (store != null) {
        val fileIndex = owner.fileIndex
        require(end > 0L && length >= 0L && length <= end)
        // Не больше двух попыток: между резервированием и подтверждением запись могла смениться.
        var attempt = 0
        while (attempt < 2) {
          var granted: Reservation? = null
          var ticket: ReadTicket? = null
          // Under the store monitor, a slot with a reader and a current version yields a ticket to
          // be confirmed later; any other slot is reserved at once.
          val slot = synchronized(store) {
            val found = store.findSlot(fileIndex, end)
            if (found != null) {
              val reader = store.reader
              val version = store.entries[fileIndex]?.takeIf { it.slot == found }?.version
              if (reader != null && version != null) {
                ticket = ReadTicket(
                  reader,
                  ReadKey(fileIndex, version),
                  store.generation,
                  found,
                  PieceChange(PieceTerm.PlaybackRead, store.slotOffset(found) + end)
                )
              } else {
                granted = store.reserve(found, end)
              }
            }
            found
          }
          // Finding no slot leaves reservation null, so the throw at the end fires.
          if (slot == null) {
            break
          }
          val pendingTicket = ticket
          if (pendingTicket != null) {
            // The reader is started outside the store lock; the second locked block then reserves
            // only if the generation, slot and version still match the ticket.
            val handle = pendingTicket.reader.begin(pendingTicket.key, pendingTicket.change)
            val confirmed = synchronized(store) {
              val entry = store.entries[fileIndex]
              if (store.generation == pendingTicket.generation &&
                entry != null && entry.slot == pendingTicket.slot
              ) {
                val version = entry.version
                if (version != null && version == pendingTicket.key.version) {
                  granted = store.reserve(pendingTicket.slot, end)
                  true
                } else {
                  false
                }
              } else {
                false
              }
            }
            // The reader handle is finished with the confirmation outcome, whether or not the
            // reservation went through.
            if (handle != null) {
              pendingTicket.reader.finish(handle, confirmed)
            }
            if (!confirmed) {
              attempt++
              continue
            }
          }
          reservation = granted
          break
        }
      }
      // Throws when there is no store, no slot, or both attempts failed confirmation.
      reservation ?: throw IllegalStateException("нет резерва для storage-чтения")
    }
    else -> {
      val lock = owner.queueLock
      val scheduler = owner.scheduler
      val queue = owner.pieceQueue
      // Activity is sampled before the status is read, so completion is judged against the queue
      // state at entry.
      val wasActive = synchronized(lock) { queue.isActive(currentPiece) }
      val status = synchronized(scheduler) {
        try {
          PieceTask(owner, currentPiece, KIND_PIECE_STATUS).invoke() as PieceStatus
        } catch (e: Throwable) {
          // On failure the piece is dropped from the scheduler queue before the error is rethrown.
          scheduler.queue.remove(currentPiece)
          throw e
        }
      }
      // State 0 resets the piece in the queue; any other state removes it.
      if (status.state == 0) {
        synchronized(lock) { queue.reset(currentPiece) }
      } else {
        val removed = synchronized(lock) { queue.remove(currentPiece) }
        if (wasActive) {
          // Only an active piece whose finish succeeds counts as completed: the counter is bumped,
          // readySignal is signalled, and onPieceCompleted runs only if pieceQueue still holds the
          // piece under completionLock.
          if (synchronized(lock) { queue.finish(currentPiece) }) {
            owner.completedCount.update { it + 1L }
            owner.state.signal()
            synchronized(owner.completionLock) {
              if (owner.pieceQueue.contains(currentPiece)) {
                owner.onPieceCompleted(currentPiece)
              }
            }
          }
        } else if (removed) {
          // An inactive piece that was actually removed from the queue is handed back to the
          // scheduler.
          scheduler.schedule(currentPiece)
        }
      }
      Unit
    }
  }

  private companion object {
    const val KIND_ARM_DEADLINE = 0
    const val KIND_PIECE_STATUS = 1
    const val KIND_RESERVE_CACHE = 2
  }
}
