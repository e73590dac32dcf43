/*
 * Implements a DisposableEffectResult whose dispose runs one of six teardown routines, chosen by
 * kind, on three untyped inputs that each branch casts back. Kind 0 ends a playback session: it
 * works out the position and duration to report, releases the view holder, reports progress,
 * cancels loading and background tasks, hands the renderers to the resource handler once, and
 * quits the worker thread. The other kinds remove an entry from collections or unregister it from
 * its owner.
 */
package app.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import app.media.MediaInfo
import kotlin.jvm.internal.Ref

class DisposableAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : DisposableEffectResult {

    @Suppress("UNCHECKED_CAST")
    override fun dispose() {
        when (kind) {
            0 -> {
                val player = second as ExoPlayer
                val surface = first as PlaybackSession
                // Position and duration to report, or null when progress is not saved.
                val view: Pair<Long, Long?>? = if (surface.isProgressSaveSkipped()) {
                    null
                } else {
                    // A pinned position takes precedence over the player's position and is paired
                    // with the pinned duration as stored.
                    surface.pinnedPosition()?.let {
                        Pair(it.toLong(), surface.pinnedDuration.value)
                    } ?: run {
                        val playerImpl = player as h4.c0_2
                        var position = playerImpl.Y()
                        val item = surface.currentItem.value
                        val table = surface.positionCache.table
                        // If the cached table disagrees with the player for the current item, the
                        // stored position is used instead. The exception is Long.MAX_VALUE, which
                        // keeps the player's value. checkNotNull throws if the table holds no
                        // entry for the item.
                        if (!table.matches(item, position)) {
                            val stored = checkNotNull(table.positionOf(item))
                            if (stored != Long.MAX_VALUE) {
                                position = stored
                            }
                        }
                        val source = surface.mediaSource
                        val info = source.info ?: source.pendingInfo?.value as MediaInfo?
                        val duration = if (info != null) {
                            info.durationMs
                        } else {
                            val rawDurationMs = playerImpl.duration
                            // C.TIME_UNSET and non-positive values count as unknown. A known
                            // duration is still dropped for a live source when hideLiveDuration
                            // returns true; for example, a live stream at 60000 ms with hiding on
                            // reports null.
                            val known = if (rawDurationMs == C.TIME_UNSET || rawDurationMs <= 0L) null else rawDurationMs
                            if (known != null && (!surface.mediaSource.isLive || !surface.hideLiveDuration.value())) known else null
                        }
                        Pair(position, duration)
                    }
                }
                (third as () -> ViewProviderHolder)().release()
                // The holder has already been released at this point. When progress saving is
                // skipped, nothing is reported.
                if (view != null) {
                    surface.onProgress.value(view.first, view.second)
                }
                surface.mediaSource.loadTask?.cancel()
                val resources = surface.resources
                val renderers = resources.renderers
                // The released flag makes this block run at most once per resources object. The
                // loop iterates over a copy so that it does not depend on the task collection
                // staying unchanged while tasks are cancelled.
                if (!resources.released) {
                    resources.released = true
                    for (task in resources.tasks.toList()) {
                        task.cancel()
                    }
                    // Checking isInitialized avoids creating the lazy renderers only to hand them
                    // off.
                    if (renderers.isInitialized()) {
                        val value = renderers.value
                        resources.handler.post(androidx.lifecycle.z_2(22, value))
                    }
                }
                // quitSafely stops the looper after the messages already due have been handled.
                surface.workerThread.quitSafely()
            }
            1 -> {
                val list = first as t0.p_2
                list.remove(second)
                (third as l.p_2).d.g(second)
            }
            2 -> {
                val navigator: l6.u0_2 = first as m6.o_2
                val entry = second as l6.l_2
                navigator.b().b(entry)
                (third as t0.p_2).remove(entry)
            }
            3 -> {
                (first as androidx.lifecycle.w_2).f(second as b.f_2)
                (third as od.f_2?)?.a(false)
            }
            4 -> {
                val holder = first as s0.f_2
                val owner = second as s0.g_2
                val savedStates = owner.a
                val key = holder.a
                // Only a holder whose b flag is set writes its map back. An empty map removes the
                // key instead of storing an empty entry.
                if (holder.b) {
                    val map = holder.c.d()
                    if (map.isEmpty()) {
                        savedStates.remove(key)
                    } else {
                        savedStates.put(key, map)
                    }
                }
                owner.b.remove(third)
            }
            else -> {
                (first as androidx.lifecycle.u_2).f().f(second as w3.a_2)
                (third as Ref.ObjectRef<*>).element
            }
        }
    }
}
