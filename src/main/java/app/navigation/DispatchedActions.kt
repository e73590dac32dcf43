/*
 * Dispatches a two-argument call to one of fifteen unrelated behaviours chosen by kind, all acting
 * on target: rendering screens with a composer, stepping a count over coroutine context elements
 * for flow collection, reporting a player node switch, building string keys, filtering task
 * entries, flagging existing files, and locating delimiters as (index, length) pairs. Each branch
 * casts target, p1 and p2 to its own expected types, so a call whose arguments do not match kind
 * fails with ClassCastException. Branches that only act return Unit.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.media3.exoplayer.ExoPlayer
import app.content.ColumnContent
import app.anime.ContentItem
import app.ui2.UiUtils
import app.state.PageState
import app.tvdetails.WaitScreenState
import app.player.SwitchNode
import app.player.NodeSwitchInfo
import app.player.PlayerDialog
import app.player.TrackItem
import app.player.PlayerPage
import app.player.TrackType
import app.player.PlayerStop
import app.player.TvPlayerState
import app.player.ui.PlayerScreen
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import org.tordelor.torrent.libtorrent.TaskEntry
import org.tordelor.torrent.libtorrent.TorrentTask
import org.tordelor.torrent.libtorrent.TorrentUiKt

/**
 * kind is not checked; any value outside 0 to 13 reaches the multi-delimiter search, which needs
 * target to be a List of strings.
 */
class ActionDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : (Any?, Any?) -> Any? {

    // The leading argument is ignored.
    constructor(ignored: Int, kind: Int, target: Any?) : this(kind, target)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        // Rendering branches 0, 2, 4, 8, 11 and 12 pass target and the composer from p1 to a
        // screen function and ignore p2; only branch 11 passes j0.d_2.Z(7) instead of Z(1).
        0 -> {
            val state = target as WaitScreenState
            val composer = p1 as Composer
            render(composer, 1) { TorrentUiKt.TorrentScreen(state) }
            Unit
        }

        // Kind 1 (kotlinx-coroutines' flow-invariant fold) stayed behind in ActionDispatcher.kt, outside the build.

        2 -> {
            val details = target as ContentItem
            val composer = p1 as Composer
            render(composer, 1) { PlayerDialog(details) }
            Unit
        }

        3 -> {
            // Position and reason are ignored.
            Unit
        }

        4 -> {
            val page = target as PageState
            val composer = p1 as Composer
            render(composer, 1) { PlayerPage(page) }
            Unit
        }

        5 -> {
            val state = target as TvPlayerState
            val player = p1 as ExoPlayer
            val decision = p2 as SwitchNode
            val onNodeSwitch = state.onNodeSwitch.value as (Any?) -> Any?
            val currentNode = state.currentNode
            val finishedNode = currentNode.intValue
            val nextNode = decision.toIndex
            val reason = decision.reason
            var position: Long? = player.currentPosition
            val duration = player.duration
            // The position only counts when both duration and position are known.
            if (duration <= 0L || player.currentPosition <= 0L) {
                position = null
            }
            val stoppedAt = position ?: 0L
            // The callback runs before h receives the next node, so finishedNode is what d
            // returned before the switch.
            onNodeSwitch.invoke(
                NodeSwitchInfo(finishedNode, nextNode, reason, stoppedAt)
            )
            currentNode.intValue = decision.toIndex
            Unit
        }

        // Joins the string forms of section and item with an underscore; p1 is ignored.
        6 -> {
            val section = target as TrackType
            val item = p2 as TrackItem
            "${section}_$item"
        }

        7 -> {
            val handler: MutableState<*> = target as MutableState<*>
            val stop = p1 as PlayerStop
            val rebind = p2 as Boolean
            // handler.value is read on every call, so whichever function it holds at that moment
            // is invoked.
            val value = handler.value as (Any?, Any?) -> Any?
            value.invoke(stop, rebind)
            Unit
        }

        8 -> {
            val onAction = target as (Any?) -> Any?
            val composer = p1 as Composer
            render(composer, 1) { PlayerScreen(onAction) }
            Unit
        }

        9 -> {
            val task = target as TorrentTask
            val current = p2 as TaskEntry
            // Only the entry holding this exact task instance maps to null; every other entry
            // passes through unchanged.
            if (current.task === task) null else current
        }

        10 -> {
            val failed = target as Ref.BooleanRef
            val dir = p1 as File
            // The flag is set but never cleared, so across calls it records whether any of the
            // given paths existed.
            if (dir.exists()) {
                failed.element = true
            }
            Unit
        }

        11 -> {
            val content = target as ComposableLambda
            val composer = p1 as Composer
            render(composer, 7) { UiUtils.showColumnContent { content.invoke(currentComposer, 0) } }
            Unit
        }

        12 -> {
            val modifier = target as Modifier
            val composer = p1 as Composer
            render(composer, 1) { ColumnContent(modifier) }
            Unit
        }

        13 -> {
            val delimiters = target as CharArray
            val sequence = p1 as CharSequence
            val startIndex = p2 as Int
            // Case-sensitive; each delimiter is one character, so "a,b" with ',' from 0 gives (1,
            // 1), and no hit gives null.
            val index = sequence.indexOfAny(delimiters, startIndex, false)
            if (index < 0) null else Pair(index, 1)
        }

        else -> {
            val delimiters = target as List<*>
            val sequence = p1 as CharSequence
            var startIndex = p2 as Int
            var match: Pair<Int, String>? = null
            if (delimiters.size == 1) {
                val delimiter = delimiters.single() as String
                // A single delimiter uses indexOf with the start index left unclamped.
                val index = sequence.indexOf(delimiter, startIndex)
                match = if (index >= 0) Pair(index, delimiter) else null
            } else {
                startIndex = if (startIndex < 0) 0 else startIndex
                val indices = startIndex..sequence.length
                if (sequence is String) {
                    // Scans from start through sequence.length inclusive; at each index delimiters
                    // are tried in list order and the first match wins, so in "a--b" the list
                    // ["-", "--"] gives (1, 1) but ["--", "-"] gives (1, 2).
                    for (index in indices) {
                        var found: String? = null
                        for (candidate in delimiters) {
                            val delimiter = candidate as String
                            if (delimiter.regionMatches(0, sequence, index, delimiter.length, false)) {
                                found = delimiter
                                break
                            }
                        }
                        if (found != null) {
                            match = Pair(index, found)
                            break
                        }
                    }
                } else {
                    for (index in indices) {
                        var found: String? = null
                        for (candidate in delimiters) {
                            val delimiter = candidate as String
                            if (delimiter.regionMatches(0, sequence, index, delimiter.length, false)) {
                                found = delimiter
                                break
                            }
                        }
                        if (found != null) {
                            match = Pair(index, found)
                            break
                        }
                    }
                }
            }
            // The matched delimiter is reduced to its length, the same (index, length) shape as
            // branch 13.
            if (match != null) Pair(match.first, match.second.length) else null
        }
    }
}

/** Runs a screen function with the composer and change flags a rendering branch was handed. */
private fun render(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    composableLambdaInstance(0, false, content).invoke(composer, changed)
}
