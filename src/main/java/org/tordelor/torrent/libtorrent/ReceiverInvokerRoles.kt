/*
 * The project's own kinds of the R8-merged ReceiverInvoker: the torrent session's piece checks
 * (0-11), the preparation loan TorrentCache holds (12), the network controller (13-15), the
 * activity and settings callbacks (16-20), the stream session's storage and queue hooks (27-28)
 * and the update coordinator lookup (any other kind). These branches were moved here unchanged from
 * ReceiverInvoker.kt, which keeps the kinds merged in from Compose UI's focus interop (21-24) and
 * the cell callbacks (25-26) beside them and stays out of the build.
 */
package org.tordelor.torrent.libtorrent

import android.content.Context
import android.content.Intent
import android.util.Log
import app.settings.SlowLoadPatience as CacheOption
import app.torrent2.PlaybackSession as CacheStorage
import dagger.hilt.android.EntryPointAccessors
import kotlin.jvm.internal.FunctionReferenceImpl
import app.anime.PlaybackPriority as SelectedOption
import org.tordelor.tv.SingletonComponentImpl
import org.tordelor.tv.TvMainActivity
import org.tordelor.update.UpdateInstallResultReceiver
import updater.UpdateInstallCoordinator
import org.tordelor.torrent.libtorrent.Permit as QuotaPermit
import app.cache3.QueueSizes
import app.cache.settings.SettingsViewModel
import app.torrent2.PlaybackSession
import app.torrent2.TorrentSession as StreamSession
import loan.ActiveLoan

/**
 * Every call has arity one; the result is Unit for side-effect kinds and a Boolean, String, value
 * or null for the rest.
 */
class ReceiverInvoker : FunctionReferenceImpl, (Any?) -> Any? {
    /**
     * Selects the branch of invoke; it never changes after construction.
     */
    val kind: Int

    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int,
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.kind = kind
    }

    /** Bound reference to [SessionAccessor.isFinished]. */
    constructor(kind: Int, receiver: Any?) : super(
        1,
        receiver,
        SessionAccessor::class.java,
        "isFinished",
        "isFinished(I)Z",
        0,
    ) {
        this.kind = kind
    }

    /**
     * The receiver comes from the function reference base and is whatever object the constructor
     * was given.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val piece = (p1 as Number).toInt()
                val session = receiver as TorrentSession
                // A piece outside the protected set is "other"; otherwise it is "head" when no
                // farther from the first layout piece than from the last. With a layout from 10 to
                // 30, piece 20 gives 10 <= 10 and is "head", while piece 21 gives 11 <= 9 and is
                // "tail".
                if (!session.protectedPieces.contains(piece)) {
                    "other"
                } else if (piece - session.pieceLayout.firstPieceIndex() <= session.pieceLayout.lastPieceIndex() - piece) {
                    "head"
                } else {
                    "tail"
                }
            }

            1 -> {
                val piece = (p1 as Number).toInt()
                val session = receiver as TorrentSession
                // A finished piece is forwarded only while the control gate is unlocked and the
                // session is open; otherwise the event is dropped and Unit is still returned.
                if (!session.controlGate.isFinished && !session.closed) {
                    session.onPieceFinished(piece)
                }
                Unit
            }

            2 -> {
                val piece = (p1 as Number).toInt()
                val session = receiver as TorrentSession
                // A piece counts when it is pinned or wanted; the second check runs only if the
                // first is false.
                session.isPinned(piece) || session.isPieceWanted(piece)
            }

            3 -> {
                val piece = (p1 as Number).toInt()
                val session = receiver as TorrentSession
                session.isPinned(piece) || session.isPieceWanted(piece)
            }

            4 -> {
                val piece = (p1 as Number).toInt()
                (receiver as PieceBitmap).hasPiece(piece)
            }

            5 -> {
                val offset = (p1 as Number).toLong()
                (receiver as TorrentSession).readableBytesFrom(offset)
            }

            6 -> {
                val piece = (p1 as Number).toInt()
                (receiver as Set<Int>).contains(piece)
            }

            7 -> {
                val piece = (p1 as Number).toInt()
                (receiver as PieceBitmap).hasPiece(piece)
            }

            8 -> {
                val piece = (p1 as Number).toInt()
                (receiver as PieceBitmap).hasPiece(piece)
            }

            9 -> {
                val piece = (p1 as Number).toInt()
                (receiver as SessionAccessor).isFinished(piece)
            }

            10 -> {
                val piece = (p1 as Number).toInt()
                (receiver as SessionAccessor).isFinished(piece)
            }

            11 -> {
                val piece = (p1 as Number).toInt()
                val targetFile = receiver as TransferState
                var found = true
                // A piece counts if either the handle's bitfield or the file's own info contains
                // it; a null file info counts as not containing it.
                if (!(targetFile.handle.info as PieceBitfield).havePiece(piece)) {
                    val fileInfo = targetFile.fileInfo
                    if (fileInfo == null || !fileInfo.contains(piece)) {
                        found = false
                    }
                }
                found
            }

            12 -> {
                val loan = p1 as QuotaPermit
                val session = receiver as PreparationLoanCoordinator
                // The pending reference is updated before the pool lock is taken, so this step
                // happens even when the loan is later rejected.
                session.pending.updateAndGet(NewestTorrentOperator(loan))
                val coordinator = session.pool
                // The pool monitor guards session, lastTarget and reservation, so the check and
                // the replace happen as one step.
                synchronized(coordinator) {
                    val curSession = coordinator.session
                    val version = loan.version
                    val lastTarget = coordinator.lastTarget
                    // Only a newer version, or the same version with at least the current debt,
                    // for the same playback and preparation sessions is accepted.
                    if (version >= lastTarget &&
                        (version != lastTarget ||
                            curSession != null && loan.debtBytes >= curSession.lease.debtBytes) &&
                        (curSession == null ||
                            curSession.lease.playback == loan.playback &&
                            curSession.lease.preparation == loan.preparation)
                    ) {
                        coordinator.lastTarget = loan.version
                        val next: ActiveLoan?
                        if (loan.shareBytes == 0L && loan.readReservationBytes == 0L && loan.indexReservationBytes == 0L) {
                            var existing = coordinator.reservation
                            if (existing == null || !existing.finished ||
                                existing.owner != (curSession?.owner)
                            ) {
                                existing = null
                            }
                            if (curSession != null && existing != null) {
                                existing.deadline = curSession.lease.indexReservationBytes
                            }
                            next = null
                        } else {
                            // The read owner comes from the current session, or else from a
                            // reservation whose index matches the loan's preparation session id.
                            // If neither applies, the new holder gets a null owner.
                            var readOwner = curSession?.owner
                            if (readOwner == null) {
                                val reservation = coordinator.reservation
                                readOwner = if (reservation != null && reservation.index == loan.preparation?.sessionId) {
                                    reservation.owner
                                } else {
                                    null
                                }
                            }
                            next = ActiveLoan(loan, readOwner)
                        }
                        coordinator.session = next
                        coordinator.logger(
                            "Preparation loan: playback=${loan.playback?.sessionId}/${loan.playback?.generation}" +
                                " preparation=${loan.preparation?.sessionId}/${loan.preparation?.generation}" +
                                " v=${loan.version} L=${loan.debtBytes}" +
                                " J=${loan.readReservationBytes} I=${loan.indexReservationBytes}" +
                                " reason=${loan.invalidationReason}"
                        )

                        // The ceiling is recomputed only when something depends on it: an active
                        // slot or a reservation.
                        if (!coordinator.slots.isEmpty() || coordinator.reservation != null) {
                            coordinator.refreshCeiling()
                        }
                    }
                }
                // The listener is cleared under the teardown lock on every call, whether or not
                // the loan was accepted.
                synchronized(session.lock) {
                    session.pool.listener = null
                }
                Unit
            }

            13 -> {
                (receiver as PieceController).prioritizePieces(p1 as IntArray)
                Unit
            }

            14 -> {
                val piece = (p1 as Number).toInt()
                (receiver as PieceController).hasPiece(piece)
            }

            15 -> {
                val piece = (p1 as Number).toInt()
                (receiver as PieceController).hasPiece(piece)
            }

            16 -> {
                (receiver as TvMainActivity).startActivity(p1 as Intent)
                Unit
            }

            17 -> {
                val bytes = p1 as Long?
                val viewModel = receiver as SettingsViewModel
                // The trailing integer passed to CacheCoroutine picks which settings action runs;
                // kinds 17 to 20 pass 4 to 7.
                viewModel.setCacheBudget(bytes)
                Unit
            }

            18 -> {
                val option = p1 as SelectedOption
                val viewModel = receiver as SettingsViewModel
                viewModel.setPlaybackPriority(option)
                Unit
            }

            19 -> {
                val option = p1 as CacheOption
                val viewModel = receiver as SettingsViewModel
                viewModel.setSlowLoadPatience(option)
                Unit
            }

            20 -> {
                val mode = p1 as PlaybackSession
                val viewModel = receiver as SettingsViewModel
                // Only ordinals 0 and 1 are mapped; any other ordinal throws instead of picking a
                // default storage.
                val storage = when (mode.ordinal) {
                    0 -> CacheStorage.Disk
                    1 -> CacheStorage.Memory
                    else -> throw NoWhenBranchMatchedException()
                }
                viewModel.setStorageMode(storage)
                Unit
            }

            27 -> {
                (receiver as StreamSession).openStorage(p1 as () -> Unit)
            }

            28 -> {
                (receiver as StreamSession).announceTo(p1 as QueueSizes)
                Unit
            }

            else -> {
                val context = p1 as Context
                // The companion cast only checks the receiver type; the coordinator comes from the
                // application context.
                receiver as UpdateInstallResultReceiver.Companion
                var coordinator: UpdateInstallCoordinator? = null
                try {
                    val applicationContext = context.applicationContext
                    coordinator = (
                        EntryPointAccessors.fromApplication(
                            applicationContext,
                            UpdateInstallResultReceiver.CoordinatorEntryPoint::class.java,
                        ) as SingletonComponentImpl
                        ).updateInstallCoordinatorProvider.get() as UpdateInstallCoordinator
                } catch (error: IllegalStateException) {
                    Log.e(
                        "UpdateInstallReceiver",
                        "Unable to resolve UpdateInstallCoordinator",
                        error,
                    )
                }
                coordinator
            }
        }
    }
}

/**
 * Whether the accessor's session has [piece] downloaded and checked: the test kinds 9 and 10 are
 * bound to (a member of SessionAccessor of the same name, once written there, takes over).
 */
internal fun SessionAccessor.isFinished(piece: Int): Boolean = session.completion.isFinished(piece)
