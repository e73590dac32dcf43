/*
 * Runs one of three pointer input loops on the captured pointer scope, chosen by idx. 0 runs a
 * PointerTask inside coroutineScope, and 1 repeats a press gesture block for every gesture. Any
 * other value builds a drag gesture loop from callbacks bound to the drag target. The call
 * suspends until the chosen loop ends.
 */
package app.ui4

import detectors.PointerTask
import drags.DragEndCallback
import gestures.DragGestureLoop
import gestures.GestureDefaults
import gestures.PressGestureBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import org.tordelor.torrent.libtorrent.GestureLoops
import pointer.PointerScope
import selection.DragStartCallback
import taps.CallbackAdapter
import taps.TapCallback

class LoadCoroutine(
    private val playerHost: PointerScope,
    private val torrent: DragTarget,
    private val idx: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (idx) {
            0 -> {
                coroutineScope(PointerTask(playerHost, torrent, null, 20))
            }

            1 -> {
                GestureLoops.eachGesture(playerHost, PressGestureBlock(torrent, null))
            }

            else -> {
                // The drag-start callback and the DragAction with selector 0 are wrapped in
                // adapters before reaching the loop. The DragAction with selector 1 and the tap
                // callback are passed directly.
                val play = DragStartCallback(torrent, 1)
                val progress = DragAction(torrent, 0)
                val seek = DragAction(torrent, 1)
                val controlsVisible = TapCallback(20, torrent)
                val video = CallbackAdapter(3, play)
                val playbackState = DragEndCallback(23, progress)
                val it = kotlin.jvm.internal.v_2(0)
                val playerView =
                    DragGestureLoop(
                        GestureDefaults.noOp,
                        it,
                        null,
                        video,
                        controlsVisible,
                        seek,
                        playbackState,
                        null,
                    )
                GestureLoops.eachGesture(playerHost, playerView)
            }
        }
    }
}
