/*
 * Bring-into-view pivots for focus scrolling on the TV: each wrapper hands its content a
 * BringIntoViewSpec (LocalBringIntoViewSpec) under which a focused child is scrolled so that its
 * leading edge sits at a fraction of the container (the pivot) instead of the nearest edge. The
 * list wrapper pins 0.3 and stops scrolling while its hold says so (GuardedFloatSource over the
 * pivot), the scroll-state wrapper pins 0.15, the plain one takes its pivot (0.3 by default).
 * Written as composables in place of the merged AppHelpers' compiled bodies (ListBringIntoView,
 * ScrollBringIntoView, PivotBringIntoView); their restart lambdas are TextRenderTask,
 * OverlayRenderTask and RenderTask's kind 0.
 */
package app.player

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/** Scrolls a child's leading edge to [pivot] times the container's size. */
@OptIn(ExperimentalFoundationApi::class)
class PivotSpec(val pivot: Float) : BringIntoViewSpec {
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
        offset - pivot * containerSize
}

@OptIn(ExperimentalFoundationApi::class)
object PivotScroll {

    /**
     * The passed pivot does not reach the spec: the list always scrolls to 0.3. While [hold]
     * returns true nothing scrolls; the spec is rebuilt only for a new [listState], and it reads
     * the latest [hold].
     */
    @JvmStatic
    @Composable
    fun ListBringIntoView(listState: LazyListState, hold: () -> Any?, pivot: Float, content: @Composable () -> Unit) {
        val currentHold = rememberUpdatedState(hold)
        val spec = remember(listState) { GuardedFloatSource(PivotSpec(0.3f), currentHold) }
        CompositionLocalProvider(LocalBringIntoViewSpec provides spec, content)
    }

    /** Like ListBringIntoView, for a scroll state, with the pivot fixed at 0.15. */
    @JvmStatic
    @Composable
    fun ScrollBringIntoView(scrollState: ScrollState, pivot: Float, content: @Composable () -> Unit) {
        val spec = remember(scrollState) { PivotSpec(0.15f) }
        CompositionLocalProvider(LocalBringIntoViewSpec provides spec, content)
    }

    /** The content scrolls its focused child to [pivot]. */
    @JvmStatic
    @Composable
    fun PivotBringIntoView(pivot: Float = 0.3f, content: @Composable () -> Unit) {
        val spec = remember(pivot) { PivotSpec(pivot) }
        CompositionLocalProvider(LocalBringIntoViewSpec provides spec, content)
    }
}
