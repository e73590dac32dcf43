/*
 * Implements one FlowCollector whose emit runs one of fifteen unrelated bodies, selected by
 * caseIndex and fixed when the instance is built. Each body reads its context by casting first and
 * second to the types that case expects. A mismatch fails with ClassCastException on the first
 * emitted value. The cases cover several things: Compose interaction tracking for ripples, pressed
 * state and hover/focus/press flags; offset animation; small flow operators; player download
 * chips; search state; cache budget options; install confirmations; Watch Next mirroring; and
 * watch-progress mapping. State kept across emissions lives in Ref holders or mutable objects
 * passed through first or second, so it persists for as long as the same instance keeps
 * collecting.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.sync

import android.content.ActivityNotFoundException
import android.util.Log
import androidx.collection.MutableObjectList
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.node.invalidateDraw
import app.cache2.CacheBudgetOptions
import app.cache2.Fetcher
import app.content.ChipTone
import app.content.InfoChip
import app.content.PlayerDownloadFacts
import app.content.PlayerDownloadInfo
import app.content.describeStream
import app.content.formatBufferSize
import app.content.formatSize
import app.data.WatchProgressEntity
import app.filegrid.SearchEmpty
import app.filegrid.SearchError
import app.filegrid.SearchLoading
import app.filegrid.SearchSuccess
import app.filegrid.SearchViewModel
import app.mapping.toMediaItem
import app.model.CacheLimitChoice
import app.model.SearchMeta
import app.player.isBufferReady
import app.content3.ProgressRepository
import app.result.LoadResult
import app.storage.CacheLimits
import app.torrent.StorageMode
import app.tvdetails.TvDetailsViewModel
import app.ui.indication.PressedStateNode
import app.ui.interaction.InteractionStateHolder
import app.ui.ripple.RippleInstance
import app.ui.ripple.RippleNode
import app.ui.ripple.StateLayer
import app.ui.ripple.createRippleContainer
import app.update.PendingInstallConfirmation
import app.update.UpdateSessionManager
import app.watchnext.WatchNextRow
import app.watchnext.WatchNextRowSync
import app.watchnext.diff
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.launch
import org.tordelor.torrent.libtorrent.ReceiverInvoker

/**
 * Flow collector whose behaviour is picked by [caseIndex]; [first] and [second]
 * hold the values each case works on.
 */
class SyncContinuation(
    val first: Any?,
    val caseIndex: Int,
    val second: Any?,
) : FlowCollector<Any?> {

    /** Emits [SharingCommand.START] the first time the subscriber count becomes positive. */
    suspend fun collectOnce(count: Int) {
        // Zero or negative counts do nothing. The BooleanRef latches, so START is sent at most
        // once per instance, even if the count later drops to zero and rises again.
        if (count > 0) {
            val started = first as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (second as FlowCollector<SharingCommand>).emit(SharingCommand.START)
            }
        }
    }

    /**
     * Called once per upstream value. Every branch casts value to the type its case expects, so
     * the upstream flow must match the chosen case.
     */
    override suspend fun emit(value: Any?) {
        when (caseIndex) {
            0 -> {
                val target = value as Offset
                val animatable = first as Animatable<Offset, AnimationVector2D>
                // Animate only vertical jumps; everything else snaps to the target.
                if (animatable.value.isSpecified && target.isSpecified && animatable.value.y != target.y) {
                    (second as CoroutineScope).launch {
                        // The animation runs in a coroutine launched on second, so emit returns at
                        // once and the next value can arrive mid-animation. Animatable cancels a
                        // running animation when a new animateTo or snapTo starts.
                        animatable.animateTo(target)
                    }
                } else {
                    animatable.snapTo(target)
                }
            }
            1 -> {
                val interaction = value as Interaction
                val instance = first as RippleInstance
                if (interaction is PressInteraction.Press) {
                    var container = instance.rippleContainer
                    // The ripple container is created on the first press only and cached on the
                    // instance, so later presses reuse it.
                    if (container == null) {
                        container = createRippleContainer(instance.view)
                        instance.rippleContainer = container
                    }
                    val hostView = container.hostViewFor(instance)
                    hostView.addRipple(
                        interaction,
                        instance.bounded,
                        instance.rippleSize,
                        instance.rippleRadius,
                        instance.color.value,
                        instance.rippleAlpha.value.pressedAlpha,
                        instance.onInvalidateRipple,
                    )
                    // Storing the host view lets a later Release or Cancel remove the ripple from
                    // the view that drew it.
                    instance.rippleHostView.value = hostView
                } else if (interaction is PressInteraction.Release) {
                    // If no press has stored a host view yet, the null check makes this a no-op.
                    instance.rippleHostView.value?.removeRipple()
                } else if (interaction is PressInteraction.Cancel) {
                    instance.rippleHostView.value?.removeRipple()
                } else {
                    // Everything that is not a press (hover, focus and the like) goes to the state
                    // layer, which runs its work in the scope passed as second.
                    val scope = second as CoroutineScope
                    instance.stateLayer.handleInteraction(interaction, scope)
                }
            }
            2 -> {
                val interaction = value as Interaction
                val node = first as RippleNode
                if (interaction is PressInteraction) {
                    // Presses that arrive before the node has a usable size are queued in
                    // pendingInteractions rather than handled immediately.
                    if (node.hasValidSize) {
                        node.handlePressInteraction(interaction)
                    } else {
                        node.pendingInteractions.add(interaction)
                    }
                } else {
                    val scope = second as CoroutineScope
                    var stateLayer = node.stateLayer
                    // The state layer is built lazily on the first non-press interaction.
                    // invalidateDraw is called so the next draw pass includes it.
                    if (stateLayer == null) {
                        stateLayer = StateLayer(node.bounded, node.rippleAlpha)
                        node.invalidateDraw()
                        node.stateLayer = stateLayer
                    }
                    stateLayer.handleInteraction(interaction, scope)
                }
            }
            3 -> {
                // Drops the first value, passes on the rest.
                val skipped = first as Ref.IntRef
                // Example: the first value finds count 0, so it is dropped and the count becomes
                // 1. Every later value sees 1 and is forwarded. The count never grows past 1.
                val count = skipped.element
                if (count >= 1) {
                    (second as FlowCollector<Any?>).emit(value)
                } else {
                    skipped.element = count + 1
                }
            }
            4 -> {
                // Passes values on while the predicate holds, then aborts the upstream flow.
                if ((first as suspend (Any?) -> Boolean).invoke(value)) {
                    (second as FlowCollector<Any?>).emit(value)
                } else {
                    // The exception carries this collector as its owner, so the operator that
                    // started collection can tell its own abort from one thrown by another
                    // collector.
                    throw AbortFlowException(this)
                }
            }
            5 -> {
                // Keeps the first matching value and aborts the upstream flow.
                if ((first as suspend (Any?) -> Boolean).invoke(value)) {
                    (second as Ref.ObjectRef<Any?>).element = value
                    // Values that fail the predicate are ignored. If none ever match, the
                    // ObjectRef keeps whatever value it held before.
                    throw AbortFlowException(this)
                }
            }
            // value is the subscriber count; it is narrowed to Int before the START check.
            6 -> collectOnce((value as Number).toInt())
            7 -> {
                val interaction = value as Interaction
                // Counts presses still outstanding; Release and Cancel both close one press.
                // Example: Press, Press, Release leaves 1, so the node stays pressed.
                val pressCount = first as Ref.IntRef
                if (interaction is PressInteraction.Press) {
                    pressCount.element++
                } else if (interaction is PressInteraction.Release) {
                    pressCount.element--
                } else if (interaction is PressInteraction.Cancel) {
                    pressCount.element--
                }
                val pressed = pressCount.element > 0
                val node = second as PressedStateNode
                // Draw is invalidated only when the pressed flag actually flips, not on every
                // interaction.
                if (node.isPressed != pressed) {
                    node.isPressed = pressed
                    node.invalidateDraw()
                }
            }
            8 -> {
                val collector = first as FlowCollector<PlayerDownloadInfo?>
                (value as Number).toLong()
                val viewModel = second as TvDetailsViewModel
                // With no session, or with wantedBytes at zero or below, facts stays null and null
                // is emitted downstream.
                val session = viewModel.currentSession()
                var facts: PlayerDownloadFacts? = null
                if (session != null) {
                    val status = session.status.value
                    if (status.wantedBytes > 0L) {
                        val totalBytes = session.totalBytes()
                        val durationMs = viewModel.durationMs
                        val snapshot = viewModel.bufferSnapshot
                        // The buffer snapshot is trusted only if it was taken for this exact
                        // session (identity check). Otherwise the fields below fall back to the
                        // torrent status.
                        val buffer = if (snapshot != null && snapshot.first === session) snapshot.second else null
                        val ahead = viewModel.rateCalculator.secondsAhead(status.contiguousBytes, totalBytes, durationMs)
                        val secondsAhead: Long? = if (ahead != null) {
                            val aheadSeconds = ahead.toLong()
                            // secondsAhead is an absolute position, not a gap. Example: a position
                            // of 95,400 ms gives 95 s, and 30 s ahead gives 125. A missing or
                            // negative position counts as 0.
                            val positionMs = viewModel.playbackPosition?.positionMs ?: 0L
                            (if (positionMs < 0L) 0L else positionMs) / 1000L + aheadSeconds
                        } else {
                            null
                        }
                        val bufferedBytes = if (buffer != null) buffer.bytes else status.bufferedBytes.coerceAtLeast(0L)
                        val peers = status.peers
                        val idle = status.isFinished || status.isStopped
                        val bufferReady = if (buffer != null) buffer.isReady else isBufferReady(status.state)
                        val bufferLow = if (buffer != null) buffer.isLow else false
                        val duration = viewModel.durationMs
                        val total = session.totalBytes()
                        // Bytes per second of playback
                        val requiredBytes = if (duration > 0L && total > 0L) total * 1000L / duration else null
                        val downloadedBytes = status.downloadedBytes
                        val storedOnDisk = session.storageMode() != StorageMode.Memory
                        val details = viewModel.streamDetails(session)
                        facts = PlayerDownloadFacts(
                            bufferedBytes,
                            peers,
                            idle,
                            bufferReady,
                            bufferLow,
                            requiredBytes,
                            secondsAhead,
                            downloadedBytes,
                            totalBytes,
                            storedOnDisk,
                            details,
                        )
                    }
                }
                val info: PlayerDownloadInfo? = if (facts != null) {
                    val buffered = facts.bufferedBytes
                    val required = facts.requiredBytes
                    val ready = facts.bufferReady
                    val peers = facts.peers
                    val noPeers = peers == 0
                    // Short means a download that is not idle, not ready and has a known rate, and
                    // that is either flagged low by the snapshot or has no peers while the buffer
                    // holds less than one second of playback.
                    val short = !facts.isIdle && !ready && required != null &&
                        (facts.bufferLow || noPeers && buffered < required)
                    // The no-peers tone takes priority over the short tone; the short tone applies
                    // only when peers exist.
                    var tone = if (noPeers) {
                        ChipTone.Gone
                    } else if (short) {
                        ChipTone.Short
                    } else {
                        ChipTone.Normal
                    }
                    // A ready buffer gets a fixed label with no tone or hint. Otherwise the
                    // buffered size is shown, and the required size is added as a hint only when
                    // the buffer is short.
                    val bufferChip = if (ready) {
                        InfoChip("\u0411\u0443\u0444\u0435\u0440 \u043d\u0430\u0431\u0440\u0430\u043d")
                    } else {
                        val amount = formatBufferSize(buffered)
                        val hint = if (required != null && short) {
                            "\u0438\u0437 \u043d\u0443\u0436\u043d\u044b\u0445 " + formatBufferSize(required)
                        } else {
                            null
                        }
                        InfoChip(amount, tone, hint)
                    }
                    // Russian plural form for the peer count
                    var word = "\u043f\u0438\u0440\u043e\u0432"
                    val lastTwo = peers % 100
                    val last = peers % 10
                    // Example: 21 peers gives lastTwo 21 and last 1, taking the singular form. 23
                    // takes the form for last digits 2 to 4. Counts with lastTwo from 11 to 19,
                    // such as 12, and other last digits keep the default form.
                    if (11 > lastTwo || lastTwo >= 20) {
                        if (last == 1) {
                            word = "\u043f\u0438\u0440"
                        } else if (2 <= last && last < 5) {
                            word = "\u043f\u0438\u0440\u0430"
                        }
                    }
                    val peersChip = InfoChip("$peers $word", if (noPeers) ChipTone.Gone else ChipTone.Normal)
                    // The tone is reset only after the buffer chip is built, so a ready buffer
                    // never colours the ahead chip even when peers are gone.
                    if (ready) {
                        tone = ChipTone.Normal
                    }
                    val seconds = facts.secondsAhead
                    val aheadChip = if (seconds != null) {
                        // Example: 7 shows as 7 seconds; 37 rounds down to 35; 125 shows as 2
                        // minutes 5 seconds. 725 shows only 12 minutes, because the seconds part
                        // is dropped from 600 up or when it rounds to zero.
                        val text = if (seconds < 10L) {
                            "$seconds \u0441"
                        } else if (seconds < 60L) {
                            "${seconds / 5 * 5} \u0441"
                        } else {
                            val minutes = seconds / 60
                            val rest = seconds % 60 / 5 * 5
                            if (seconds < 600L && rest != 0L) {
                                "$minutes \u043c\u0438\u043d $rest \u0441"
                            } else {
                                "$minutes \u043c\u0438\u043d"
                            }
                        }
                        InfoChip("\u0432\u043f\u0435\u0440\u0435\u0434\u0438 " + text, tone)
                    } else {
                        null
                    }
                    val downloaded = facts.downloadedBytes
                    val total = facts.totalBytes
                    // No progress text is produced when the total size is zero or below. The
                    // downloaded count is clamped into the range 0 to total.
                    val progress: String? = if (total <= 0L) {
                        null
                    } else {
                        val done = formatSize(downloaded.coerceIn(0L, total))
                        val all = formatSize(total)
                        // The unit is the text after the first space of the formatted total, or
                        // the whole string if it has no space. When the downloaded text ends in
                        // that same unit, only its number is kept.
                        val unit = all.substringAfter(' ', all)
                        // Drop the unit from the first number when both share it
                        (if (done.substringAfter(' ', done) == unit) done.substringBefore(' ') else done) +
                            " \u0438\u0437 " + all
                    }
                    // The progress chip is shown only when data is stored on disk, not in memory
                    // mode.
                    val progressChip = if (progress != null && facts.storedOnDisk) InfoChip(progress) else null
                    val streamDetails = facts.details
                    var detailsText = if (streamDetails == null) null else describeStream(streamDetails)
                    // A blank stream description is turned into null so no empty details line is
                    // produced.
                    if (detailsText == null || detailsText.isBlank()) {
                        detailsText = null
                    }
                    PlayerDownloadInfo(bufferChip, peersChip, aheadChip, progressChip, detailsText)
                } else {
                    null
                }
                collector.emit(info)
            }
            9 -> {
                val result = value as LoadResult<*>
                val query = second as String
                val state = (first as SearchViewModel).state
                // Loading, empty success, non-empty success and failure each map to a separate
                // state. The query is carried along so the empty and success states can show it.
                when (result) {
                    is LoadResult.Loading -> state.value = SearchLoading
                    is LoadResult.Success -> {
                        val pair = result.data as Pair<List<*>, SearchMeta>
                        val items = pair.first
                        val meta = pair.second
                        if (items.isEmpty()) {
                            state.value = SearchEmpty(query)
                        } else {
                            state.value = SearchSuccess(items, meta, query)
                        }
                    }
                    is LoadResult.Failure -> {
                        // A fixed fallback text is used when the error has no message.
                        val message = result.error.message
                            ?: "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u0438\u0441\u043a\u0430"
                        state.value = SearchError(message)
                    }
                }
            }
            10 -> {
                val collector = first as FlowCollector<CacheBudgetOptions>
                val choice = value as CacheLimitChoice
                // execute may return null free space. Auto then treats it as 0, so no preset fits
                // a quarter of it and the floor below applies.
                val freeBytes = (second as Fetcher).execute()
                val limit: Long? = when (choice) {
                    CacheLimitChoice.Auto -> {
                        val quarter = (freeBytes ?: 0L) / 4
                        // Picks the largest preset not above a quarter of free space; this assumes
                        // presets are in ascending order.
                        val preset = CacheLimits.presets.lastOrNull { it <= quarter }
                        // At least 8 GiB
                        max(8589934592L, preset ?: 0L)
                    }
                    CacheLimitChoice.Unlimited -> null
                    is CacheLimitChoice.Custom -> choice.bytes
                }
                // The chosen limit is merged into the offered sizes, with duplicates removed and
                // the list sorted ascending. null is always appended last; it is also the limit
                // for Unlimited, which listOfNotNull keeps out of the sorted part.
                val options = (CacheLimits.optionsFor(freeBytes) + listOfNotNull(limit)).distinct().sorted() +
                    listOf(null)
                collector.emit(CacheBudgetOptions(limit, options))
            }
            11 -> {
                // Null confirmations are ignored. Note that the confirmation launched is the one
                // read from resultFlow, not the emitted value.
                val confirm = value as PendingInstallConfirmation?
                if (confirm != null) {
                    val manager = first as UpdateSessionManager
                    val invoker = second as ReceiverInvoker
                    var taken: PendingInstallConfirmation? = null
                    // Reading and clearing resultFlow under the manager lock means only one caller
                    // can take a given confirmation, so its intent is launched at most once.
                    synchronized(manager.lock) {
                        val current = manager.resultFlow.value
                        if (current != null) {
                            manager.resultFlow.value = null
                            taken = current
                        }
                    }
                    val pending = taken
                    if (pending != null) {
                        try {
                            // Only ActivityNotFoundException and SecurityException are reported
                            // against the session; any other failure propagates out of emit.
                            invoker.invoke(pending.confirmIntent)
                        } catch (e: ActivityNotFoundException) {
                            manager.reportLaunchFailure(pending.sessionId, e)
                        } catch (e: SecurityException) {
                            manager.reportLaunchFailure(pending.sessionId, e)
                        }
                    }
                }
            }
            12 -> {
                val desired = value as List<WatchNextRow>
                val self = first as WatchNextRowSync
                val lastLog: Ref.ObjectRef<String?> = second as Ref.ObjectRef<String?>
                try {
                    // Reads the current rows, computes a diff against the desired list and applies
                    // it in one pass.
                    val rows = self.source.current()
                    val plan = diff(desired, rows)
                    self.source.apply(plan)
                    val signature =
                        "inProgress=${desired.size} rowsBefore=${rows.size} " +
                            "browsableBefore=${rows.count { it.browsable }} " +
                            "inserts=${plan.inserts.size} updates=${plan.updates.size} deletes=${plan.deletes.size}"
                    // The summary is logged only when it differs from the last one, so repeated
                    // identical syncs stay quiet.
                    if (signature != lastLog.element) {
                        lastLog.element = signature
                        Log.i("WatchNextSync", "Mirrored: $signature")
                    }
                } catch (e: CancellationException) {
                    // This CancellationException is a RuntimeException, so without this rethrow
                    // the catch below would swallow coroutine cancellation.
                    throw e
                } catch (e: RuntimeException) {
                    // Clearing the remembered summary makes the next successful sync log again,
                    // even if its numbers match the last success.
                    lastLog.element = null
                    Log.w("WatchNextSync", "Watch Next is unavailable", e)
                }
            }
            13 -> {
                // Every entity's contentId is queued with the sync manager before the mapped media
                // items are emitted downstream.
                val mapped = value as List<WatchProgressEntity>
                (second as ProgressRepository).let { repo ->
                    mapped.forEach { repo.syncManager.enqueue(it.contentId) }
                }
                (first as FlowCollector<Any?>).emit(
                    mapped.map { it.toMediaItem() },
                )
            }
            else -> {
                // Handles every caseIndex not listed above, including negatives.
                val interaction = value as Interaction
                val holder = second as InteractionStateHolder
                val active = first as MutableObjectList<Interaction>
                if (interaction is HoverInteraction.Enter ||
                    interaction is FocusInteraction.Focus ||
                    interaction is PressInteraction.Press
                ) {
                    // Start interactions are added to the list. Each end interaction removes the
                    // start it refers to, matched by reference.
                    active.add(interaction)
                } else if (interaction is HoverInteraction.Exit) {
                    active.remove(interaction.enter)
                } else if (interaction is FocusInteraction.Unfocus) {
                    active.remove(interaction.focus)
                } else if (interaction is PressInteraction.Release) {
                    active.remove(interaction.press)
                } else if (interaction is PressInteraction.Cancel) {
                    active.remove(interaction.press)
                }
                // Bit flags: 1 focused, 2 hovered, 4 pressed
                var flags = 0
                // Flags are rebuilt from scratch on each emission. Example: hovered and pressed
                // gives 2 or 4, which is 6.
                active.forEach { item ->
                    if (item is HoverInteraction.Enter) {
                        flags = flags or 2
                    } else if (item is FocusInteraction.Focus) {
                        flags = flags or 1
                    } else if (item is PressInteraction.Press) {
                        flags = flags or 4
                    }
                }
                holder.state.intValue = flags
            }
        }
    }
}
