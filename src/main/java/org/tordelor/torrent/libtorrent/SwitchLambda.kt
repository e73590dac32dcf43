/*
 * Packs many small callbacks into one Function1 class. kind picks a branch, first and second carry
 * the captured values, and the argument is the call's input. The branches combine piece filters,
 * release a throttle's pending job, detach a completion guard, delete paths, drop registrations,
 * test and format cache records, build a source holder and check a buffer plan. Every branch casts
 * its captures, so a mismatched kind and capture throws ClassCastException.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.AppContext
import app.cache2.TorrentCacheKey
import app.cache2.TorrentCacheRecord
import app.cache2.VolumeProtection
import app.torrent.download.DownloadGate
import app.torrent.download.NotificationTextHolder
import app.render.GenericHolder
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import androidx.media3.exoplayer.analytics.PlayerId
import org.tordelor.torrent.service.TorrentDownloadService
import app.player.PlayerViewFactory
import app.load.StatsListener as PlayerBinding
import app.download.DownloadTransfer

class SwitchLambda(private val first: Any, private val kind: Int, private val second: Any) :
    Function1<Any?, Any> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any = when (kind) {
        0 -> {
            run {
                val left = first as TransferCallback
                val right = second as TransferCallback
                val piece = value as Int

                // Short-circuits, so right is not called once left accepts the piece.
                left.invoke(piece) || right.invoke(
                    piece
                )
            }
        }

        1 -> {
            run {
                val throttle = first as RequestThrottle
                val job = second as JobScope

                val holder: GenericHolder?
                synchronized(throttle.lock) {
                    // Only the job the throttle still records as pending is cleared. A stale job
                    // leaves the throttle untouched.
                    holder = if (throttle.lastResult === job) {
                        throttle.lastResult = null
                        val pending = throttle.pending as GenericHolder?
                        throttle.pending = null
                        pending
                    } else null
                }
                // The waiting deferred is completed outside the lock, so resumed waiters do not
                // run while it is held.
                if (holder != null) {
                    (holder.secondary as CompletableDeferred<Unit>).complete(Unit)
                }
                Unit
            }
        }

        2 -> {
            run {
                val state = first as TorrentState
                val guard = second as CompletionGuard

                synchronized(state) {
                    // The status is cleared only if it still points at this guard. The tracker is
                    // removed either way, and the signal is always completed.
                    if (state.status === guard) state.status = null
                    state.trackers.remove(guard)
                }
                guard.finished.complete(Unit)
                Unit
            }
        }

        3 -> {
            run {
                val path = second as String

                val file = File(path)
                // True when the path is already gone or was fully deleted. deleteRecursively can
                // remove part of a tree and still return false.
                !file.exists() || file.deleteRecursively()
            }
        }

        4 -> {
            run {
                val context = first as AppContext
                val address = second as TorrentCacheKey

                // IOException and SecurityException become false instead of propagating.
                try {
                    context.store.cleanUpRelease(address)
                } catch (_: IOException) {
                    false
                } catch (_: SecurityException) {
                    false
                }
            }
        }

        5 -> {
            run {
                val context = first as AppContext
                val job = second as kotlinx.coroutines.Job

                context.jobs.remove(job)
                Unit
            }
        }

        6 -> {
            run {
                val context = first as AppContext
                val protection = second as VolumeProtection
                val row = value as TorrentCacheRecord

                context.storage.matchesVolume(
                    File(row.savePath), protection
                )
            }
        }

        7 -> {
            run {
                val dir = second as File

                // Same test as kind 3, but the path comes from the captured File's absolute path.
                val file = File(dir.absolutePath)
                !file.exists() || file.deleteRecursively()
            }
        }

        8 -> {
            run {
                val opened = first as Set<String>
                val transferring = second as String
                val row = value as TorrentCacheRecord

                val name = row.infoHash
                // Example: record a.mkv of size 100, open, awaiting mark, with advance 5, gives
                // "a.mkv=100 Б аванс 5 Б (открыта, ждёт метения)". With no flags and no advance it
                // gives just "a.mkv=100 Б".
                val status = listOfNotNull(
                    "открыта".takeIf { name in opened },
                    "ждёт метения".takeIf { row.pendingDelete },
                    "передаётся докачке".takeIf { name == transferring })
                    .let { s -> if (s.isEmpty()) "" else s.joinToString(", ", " (", ")") }
                val advance = row.pendingPunchBytes
                val burst =
                    if (advance > 0L) " аванс $advance Б" else ""
                "$name=${row.bytesOnDisk} Б$burst$status"
            }
        }

        10 -> {
            run {
                val planner = first as (Long) -> app.cache3.BufferPlan
                val minEnd = second as Int
                val position = value as Long

                val plan = planner.invoke(position)
                // True only when the plan for this position keeps the ahead part within budget and
                // cuts nothing behind. Its window end plus band must also reach minEnd: window end
                // 40 with band 8 passes for minEnd 48 but fails for 49.
                !plan.aheadOverBudget && plan.behindCutPieces == 0 && plan.windowEnd.toLong() + plan.bandPieces >= minEnd
            }
        }

        11 -> {
            run {
                val factory = first as PlayerViewFactory
                val receiver = second as ReceiverInvoker
                val piece = value as Int

                // Accepts a piece that the factory admits and the receiver rejects. The receiver's
                // result is cast to Boolean.
                (factory.invoke(
                    piece
                ) as Boolean) && !(receiver.invoke(piece) as Boolean)
            }
        }

        12 -> {
            run {
                val gate = first as DownloadGate
                val holder = second as NotificationTextHolder

                // pending is changed only under the gate's lock.
                synchronized(gate.lock) {
                    gate.pending.remove(holder)
                }
                Unit
            }
        }

        else -> {
            run {
                val transfer = first as DownloadTransfer
                val service = second as TorrentDownloadService

                // Every kind not matched above lands here, including out-of-range values.
                service.coordinator.handoffs.release(transfer)
                Unit
            }
        }
    }
}
