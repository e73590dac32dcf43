/*
 * Packs many small no-argument callbacks into one class: each instance captures two values at
 * construction and an integer kind that picks which body invoke runs on them. Some bodies return a
 * value (an offset, a bounds object, text, a transition result, a key-handling result, or true),
 * and the rest return Unit after mutating something. Results flow out through the captured
 * objects: a Ref.ObjectRef is filled in, a MutableState is written, a set is drained into a sink,
 * or a view, queue, store or handler is called. The three fields never change after construction,
 * so one instance gives the same dispatch on every call.
 */
package app.lambdas

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import collection.ScatterSet

import controllers.EntryHandler

import drawing.DrawNode
import drawing.DrawScope

import entries.Entry
import entries.EntryStore

import geometry.Bounds
import geometry.Offset

import input.ImeAction
import input.ImeOptions
import input.TextFieldValue

import interop.InteropView

import intervals.IntervalRange

import layout.LocalKeys
import layout.PlacementScope

import locals.LocalReader

import modifier.ModifierNode

import node.DelegatingNode
import node.HeadNode
import node.LayoutNode
import node.LookaheadCoordinates
import node.LookaheadDelegate
import node.NodeCoordinator
import node.NodeOwners
import node.PlaceRequest
import node.PlaceableOwner
import node.PlacementObserver
import node.SemanticsModifierNode

import offsets.Offsets

import org.tordelor.torrent.libtorrent.SizeConversions

import platform.AccessibilityDelegate
import platform.ComposeView
import platform.KeyboardController
import platform.ScrollObservationScope
import platform.SemanticsNodeWithBounds

import queue.ComparableQueue

import rects.BoundsFactory

import runtime.ElementSink
import runtime.MutableState
import runtime.State

import scope.ScopeNode

import selection.RangeEntry
import selection.TextFieldSelectionManager

import semantics.SemanticsConfig

import text.AnnotatedString
import text.AnnotatedStringBuilder
import text.TextRange

import textfield.Handle
import textfield.TextFieldState
import textfield.TransformScope
import textfield.TransformedTextCache

import transition.TransitionOwner
import transition.TransitionResult
import transition.TransitionState

import unit.IntOffset
import unit.IntSize

import vector.MutableVector

import vectorops.VectorOps

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Lambda shared by several call sites; [kind] selects which body [invoke] runs
 * on the captured [first] and [second] values.
 */
class DispatchLambda : Lambda<Any?>, () -> Any? {
    /**
     * Selects the branch in invoke; any value not matched by 0 to 18 falls through to the drawing
     * branch.
     */
    @JvmField
    val kind: Int

    /**
     * First captured operand; its expected type depends on kind and is cast inside each branch.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(first: Any?, kind: Int, second: Any?) : super(0) {
        // The general constructor stores the operands unchanged, so the caller must pair kind with
        // operands of the types that branch casts to.
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Builds a kind 3 lambda, whose invoke releases entry back to store; the flag argument is not
     * stored.
     */
    constructor(store: EntryStore, entry: Entry, flag: Boolean) : super(0) {
        this.kind = 3
        this.first = store
        this.second = entry
    }

    /**
     * Builds a kind 8 lambda; note the swap: the layout node goes into second and the config
     * reference into first, which is the order branch 8 reads them in.
     */
    constructor(layoutNode: LayoutNode, config: Ref.ObjectRef<Any?>) : super(0) {
        this.kind = 8
        this.second = layoutNode
        this.first = config
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                (first as Ref.ObjectRef<Any?>).element = (second as ValueProvider).provide()
                return Unit
            }
            1 -> {
                val manager = first as TextFieldSelectionManager
                val magnifierSize = ((second as MutableState).value as IntSize).packedValue
                // Branch 1 finds the magnifier anchor: the drag position snapped to the vertical
                // middle of the line holding the dragged handle, or the unspecified offset
                // whenever any input is missing.
                val dragPosition = manager.currentDragPosition()
                // Packed offset with both coordinates NaN: no position.
                val unspecified = 9205357640488583168L
                val position = run compute@{
                    if (dragPosition == null) return@compute unspecified
                    val localPosition = dragPosition.packedValue
                    val text = manager.state?.textDelegate?.text
                    if (text == null || text.text.length == 0) return@compute unspecified
                    // Selection ranges are packed as start in the high and end in the low 32 bits.
                    val rawOffset = when (manager.draggingHandle.value as Handle?) {
                        null -> return@compute unspecified
                        // The cursor and the selection start both anchor on the start of the
                        // selection range, and only the end handle uses the end.
                        Handle.Cursor, Handle.SelectionStart -> (manager.value().selection shr 32).toInt()
                        Handle.SelectionEnd -> (manager.value().selection and 0xffffffffL).toInt()
                    }
                    val layoutResult = manager.state?.layoutResult() ?: return@compute unspecified
                    val currentText = manager.state?.textDelegate?.text ?: return@compute unspecified
                    val transformedOffset = manager.offsetMapping.originalToTransformed(rawOffset)
                    // Clamps the handle offset into the current text, so an offset past the end
                    // maps to the last line instead of failing the line lookup.
                    val offset = transformedOffset.coerceIn(0, currentText.text.length)
                    val dragX = Offset.getX(layoutResult.toLayoutPosition(localPosition))
                    val layout = layoutResult.value
                    val line = layout.getLineForOffset(offset)
                    val paragraphs = layout.multiParagraph
                    val lineLeft = layout.getLineLeft(line)
                    val lineRight = layout.getLineRight(line)
                    // Keeps the magnifier inside the horizontal extent of the line; min and max
                    // make this hold whichever of lineLeft and lineRight is larger.
                    val x = dragX.coerceIn(min(lineLeft, lineRight), max(lineLeft, lineRight))
                    // Gives up when the finger is more than half the magnifier width past the line
                    // edge. Example: line spans 10 to 200, dragX is 230, so x is 200; with width
                    // 40 the gap 30 exceeds 20 and the result is unspecified, while with width 80
                    // it returns (200, line middle). A zero size always accepts.
                    if (IntSize.same(magnifierSize, 0L) || !(abs(dragX - x) > (magnifierSize shr 32).toInt() / 2)) {
                        val top = paragraphs.getLineTop(line)
                        return@compute Offsets.of(x, (paragraphs.getLineBottom(line) - top) / 2 + top)
                    }
                    unspecified
                }
                return Offset(position)
            }
            2 -> {
                val set = first as ScatterSet
                val sink = second as ElementSink
                val elements = set.elements
                val metadata = set.metadata
                // The last metadata word is skipped, so lastIndex names the final group that can
                // hold elements.
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var i = 0
                    while (true) {
                        var slot = metadata[i]
                        // Each metadata byte below 0x80 marks an occupied slot.
                        if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                            // Handles eight slots per group, except the last, which handles seven.
                            // Example: for i below lastIndex, i - lastIndex is negative, its
                            // inverse is non-negative and the shift gives 0, so count is 8; at i
                            // equal to lastIndex the inverse is -1, the shift gives 1 and count is
                            // 7.
                            val count = 8 - ((i - lastIndex).inv() ushr 31)
                            for (j in 0 until count) {
                                if ((slot and 0xffL) < 128L) {
                                    // Slot j of group i holds its element at index i * 8 + j.
                                    sink.accept(elements[(i shl 3) + j])
                                }
                                slot = slot shr 8
                            }
                            // A short count only happens on the last group, so the walk ends
                            // there.
                            if (count != 8) {
                                return Unit
                            }
                        }
                        if (i == lastIndex) {
                            return Unit
                        }
                        i++
                    }
                }
                return Unit
            }
            3 -> {
                (first as EntryStore).release(second as Entry)
                return Unit
            }
            4 -> {
                (first as ComparableQueue).add(second as Comparable<*>)
                return Unit
            }
            5 -> {
                (first as EntryHandler).handle(second as Entry, false)
                return Unit
            }
            6 -> {
                (first as Ref.ObjectRef<Any?>).element = LocalReader.read(second as ScopeNode, LocalKeys.LAYOUT)
                return Unit
            }
            7 -> {
                val value = (first as State).value as TransitionState
                val owner = second as TransitionOwner
                // Pairs the current transition state with the interval range currently held by the
                // owner's spec, both read at call time.
                val entry = RangeEntry(owner.spec.range.value as IntervalRange, value)
                return TransitionResult(owner, value, entry)
            }
            8 -> {
                val nodes = (second as LayoutNode).nodes
                val config = first as Ref.ObjectRef<Any?>
                // Walk the modifier chain, descending into delegates, and apply every semantics node.
                if (((nodes.tail as ModifierNode).aggregateChildKindSet and 8) != 0) {
                    var node: ModifierNode? = nodes.head as HeadNode
                    while (node != null) {
                        // Only nodes whose own kind set has bit 8 are searched, including their
                        // delegates.
                        if ((node.kindSet and 8) != 0) {
                            var current: ModifierNode? = node
                            var stack: MutableVector? = null
                            while (current != null) {
                                if (current is SemanticsModifierNode) {
                                    if (current.shouldMergeDescendantSemantics()) {
                                        val merged = SemanticsConfig()
                                        // A merging node swaps in a fresh config, so it and every
                                        // later node in the chain apply their semantics to the new
                                        // object, which the caller then sees through the
                                        // reference.
                                        config.element = merged
                                        merged.isMergingDescendants = true
                                    }
                                    if (current.shouldClearDescendantSemantics()) {
                                        (config.element as SemanticsConfig).isClearingSemantics = true
                                    }
                                    current.applySemantics(config.element as SemanticsConfig)
                                } else if ((current.kindSet and 8) != 0 && current is DelegatingNode) {
                                    var delegate = current.delegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kindSet and 8) != 0) {
                                            // A single matching delegate is followed directly
                                            // without allocating the stack; once a second one
                                            // appears, the pending node and every further match
                                            // are pushed so none are lost.
                                            if (++count == 1) {
                                                current = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = MutableVector(arrayOfNulls<ModifierNode>(16))
                                                }
                                                if (current != null) {
                                                    stack.add(current)
                                                    current = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    // With exactly one match, current already points at that
                                    // delegate, so the loop restarts on it without popping.
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                // Returns to delegates pushed earlier; when the stack is empty or
                                // was never created, this yields null and ends the search for this
                                // chain node.
                                current = VectorOps.popOrNull(stack)
                            }
                        }
                        node = node.next
                    }
                }
                return Unit
            }
            9 -> {
                val owner = first as PlaceableOwner
                val lookahead = owner.placeable().lookahead
                // Places through the lookahead's scope when one exists, otherwise through the
                // scope of the owning view.
                val placementScope = lookahead?.placementScope
                    ?: (NodeOwners.requireOwner(owner.layoutNode) as ComposeView).placementScope
                val request = second as PlaceRequest
                val layerBlock = request.layerBlock
                if (layerBlock == null) {
                    val placeable = owner.placeable()
                    val position = request.position
                    val zIndex = request.zIndex
                    PlacementScope.prepare(placementScope, placeable)
                    // The requested position is shifted by the placeable's apparent offset, for
                    // example (5, 7) plus (1, 2) places at (6, 9).
                    placeable.placeAt(IntOffset.plus(position, placeable.apparentOffset), zIndex, null)
                } else {
                    val placeable = owner.placeable()
                    val position = request.position
                    val zIndex = request.zIndex
                    PlacementScope.prepare(placementScope, placeable)
                    // Same as the other path but passes the layer block, so the placeable is drawn
                    // on its own layer.
                    placeable.placeAt(IntOffset.plus(position, placeable.apparentOffset), zIndex, layerBlock)
                }
                return Unit
            }
            10 -> {
                // The callback is optional; when the node has none, nothing is built or called.
                val callback = (first as PlacementObserver).node.onPlacedCallback()
                if (callback != null) {
                    val delegate = second as LookaheadDelegate
                    callback.invoke(LookaheadCoordinates(delegate))
                }
                return Unit
            }
            11 -> return ComposeView.handleKeyEvent(first as ComposeView, second as KeyEvent)
            12 -> {
                val view = first as ComposeView
                val group: ViewGroup = view.androidViewsHandler
                val holder = second as InteropView
                // Removes the view without requesting a layout pass, then drops the holder from
                // both maps so neither direction of the lookup keeps a stale entry.
                group.removeViewInLayout(holder)
                val layoutNodeToHolder = view.androidViewsHandler.layoutNodeToHolder
                val layoutNode = view.androidViewsHandler.holderToLayoutNode.remove(holder)
                layoutNodeToHolder.remove(layoutNode)
                // Resets accessibility importance to automatic on the view that is now detached.
                holder.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                return Unit
            }
            13 -> {
                val delegate = second as AccessibilityDelegate
                val scope = first as ScrollObservationScope
                val horizontal = scope.horizontalRange
                val vertical = scope.verticalRange
                val oldX = scope.oldXValue
                val oldY = scope.oldYValue
                // Each delta compares the range's current value with the last value recorded.
                // Example: oldX 100 and current 130 gives deltaX 30. A missing range or a missing
                // old value counts as no movement.
                val deltaX = if (horizontal != null && oldX != null)
                    ((horizontal.value as () -> Any?).invoke() as Number).toFloat() - oldX else 0.0f
                val deltaY = if (vertical != null && oldY != null)
                    ((vertical.value as () -> Any?).invoke() as Number).toFloat() - oldY else 0.0f
                if (deltaX != 0.0f || deltaY != 0.0f) {
                    val virtualId = delegate.toVirtualViewId(scope.semanticsNodeId)
                    // Looks up the node that currently holds accessibility focus, so its on-screen
                    // bounds can be refreshed after the scroll.
                    val focused = delegate.currentSemanticsNodes().get(delegate.focusedVirtualViewId) as SemanticsNodeWithBounds?
                    if (focused != null) {
                        try {
                            val info = delegate.focusedNodeInfo
                            if (info != null) {
                                val rect: Rect = delegate.boundsInScreen(focused)
                                info.info.setBoundsInScreen(rect)
                            }
                        } catch (e: IllegalStateException) {
                            // The focused node may no longer be attached.
                        }
                    }
                    // Invalidates the host view whenever a scroll was seen, whether or not a
                    // focused node was found.
                    delegate.view.invalidate()
                    val scrolled = delegate.currentSemanticsNodes().get(virtualId) as SemanticsNodeWithBounds?
                    if (scrolled != null) {
                        val semanticsNode = scrolled.semanticsNode
                        if (semanticsNode != null) {
                            val layoutNode = semanticsNode.layoutNode
                            if (layoutNode != null) {
                                if (horizontal != null) {
                                    // Records the ranges under the virtual id before notifying, so
                                    // later accessibility queries find the latest scroll ranges.
                                    delegate.horizontalScrollRanges.set(virtualId, horizontal)
                                }
                                if (vertical != null) {
                                    delegate.verticalScrollRanges.set(virtualId, vertical)
                                }
                                delegate.notifySubtreeChanged(layoutNode)
                            }
                        }
                    }
                }
                // The old values are stored on every call, even when nothing moved, so the next
                // delta is measured from this reading; a first call with no old value just records
                // the baseline.
                if (horizontal != null) {
                    scope.oldXValue = (horizontal.value as () -> Any?).invoke() as Float?
                }
                if (vertical != null) {
                    scope.oldYValue = (vertical.value as () -> Any?).invoke() as Float?
                }
                return Unit
            }
            14 -> {
                val bounds = first as Bounds?
                var result: Any? = null
                // With no precomputed bounds, builds a rectangle at the origin sized to the
                // measured size, but only while the tail is attached; otherwise the result is
                // null.
                if (bounds == null) {
                    val coordinator = second as NodeCoordinator
                    if (coordinator.tail().isAttached) {
                        result = BoundsFactory.fromOffsetAndSize(0L, SizeConversions.toSize(coordinator.measuredSize))
                    }
                } else {
                    result = bounds
                }
                return result
            }
            15 -> {
                val value = first as TextFieldValue
                val selection = value.selection
                val state = second as MutableState
                // Writes the new value only if the selection or the composition differs from the
                // stored one; a change limited to the text is not written here.
                if (!TextRange.same(selection, (state.value as TextFieldValue).selection)
                    || value.composition != (state.value as TextFieldValue).composition
                ) {
                    state.value = value
                }
                return Unit
            }
            16 -> {
                val cache = first as TransformedTextCache?
                var text: AnnotatedString?
                if (cache != null) {
                    val transforms = cache.transforms
                    // With no transforms the cached text is reused; otherwise the text is rebuilt
                    // by running every transform in order on a builder seeded with the original.
                    if (transforms.isEmpty()) {
                        text = cache.cached
                    } else {
                        val builder = AnnotatedStringBuilder()
                        builder.append(cache.original)
                        val transformScope = TransformScope(builder)
                        val size = transforms.size
                        for (index in 0 until size) {
                            (transforms[index] as (Any?) -> Any?).invoke(transformScope)
                        }
                        text = builder.build()
                    }
                    // The result is stored back into the cache even when it came from the cache,
                    // so the next call with no transforms returns it.
                    cache.cached = text
                    if (text != null) {
                        return text
                    }
                }
                // Used when there is no cache or its text is null.
                text = second as AnnotatedString
                return text
            }
            17 -> {
                val onImeAction = (first as TextFieldState).onImeAction
                val imeAction = (second as ImeOptions).imeAction
                onImeAction.invoke(ImeAction(imeAction))
                // Always reports the action as handled after forwarding the configured IME action.
                return true
            }
            18 -> {
                val state = first as TextFieldState
                val focusRequester = second as FocusRequester
                // An unfocused field only asks for focus; a focused one instead shows the
                // keyboard, if one is available.
                if (!state.hasFocus()) {
                    focusRequester.requestFocus()
                } else {
                    val keyboard = state.keyboard
                    if (keyboard != null) {
                        (keyboard as KeyboardController).show()
                    }
                }
                // Reports handled on both paths.
                return true
            }
            else -> {
                (first as DrawNode).onDraw.invoke(second as DrawScope)
                // Default branch: any kind not matched above runs the node's draw callback with
                // the captured draw scope.
                return Unit
            }
        }
    }
}
