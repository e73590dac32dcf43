/*
 * Implements one function object that serves many callbacks by switching on a fixed kind code:
 * each kind casts the bound receiver and the single argument to its expected types and forwards to
 * a session, bitmap, coordinator, view model, focus host or tracker. Kinds 0–15 and 25–28 serve
 * torrent pieces, sessions and stream setup. Kinds 16–20 serve the activity and settings. Kinds
 * 21–24 move focus, and any higher kind resolves an update coordinator. The kind and receiver are
 * fixed at construction, so a wrong receiver for a kind fails with a cast exception on first use.
 */
package org.tordelor.torrent.libtorrent

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.Log
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import app.settings.SlowLoadPatience as CacheOption
import app.torrent2.PlaybackSession as CacheStorage
import cells.Cell
import dagger.hilt.android.EntryPointAccessors
import androidx.compose.ui.focus.FocusRequester as ActionRunner
import androidx.compose.ui.focus.FocusDirection
import focus.FocusInterop
import graphics.RectConversions
import updater.UpdateInstallCoordinator
import interop.FocusGroupHelpers
import androidx.compose.ui.viewinterop.FocusGroupPropertiesNode as FocusGroupNode
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch
import node.NodeOwners
import app.anime.PlaybackPriority as SelectedOption
import org.tordelor.tv.SingletonComponentImpl
import org.tordelor.tv.TvMainActivity
import org.tordelor.update.UpdateInstallResultReceiver
import org.tordelor.torrent.libtorrent.Permit as QuotaPermit
import app.cache3.QueueSizes
import androidx.compose.ui.platform.AndroidComposeView as AndroidViewHost
import app.cache.settings.SettingsViewModel
import app.torrent2.PlaybackSession
import app.torrent2.TorrentSession as StreamSession
import tracking.CellTracker
import loan.ActiveLoan as GenericHolder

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
            21 -> {
                val direction = (p1 as FocusDirection).value
                val node = receiver as FocusGroupNode
                val host = FocusGroupHelpers.getEmbeddedView(node)
                // Entering a group whose embedded view already has focus needs no work. Otherwise
                // the result is Default when the interop focus request succeeds and Cancel when it
                // is refused.
                if (!host.isFocused && !host.hasFocus()) {
                    val focusOwner = (NodeOwners.requireOwner(node) as AndroidViewHost).focusOwner
                    val ownerView = NodeOwners.requireOwner(node) as View
                    if (FocusInterop.requestInteropFocus(
                            host,
                            FocusInterop.toAndroidFocusDirection(direction),
                            FocusGroupHelpers.getCurrentFocusRect(focusOwner, ownerView, host),
                        )
                    ) {
                        ActionRunner.Default
                    } else {
                        ActionRunner.Cancel
                    }
                } else {
                    ActionRunner.Default
                }
            }

            22 -> {
                val direction = (p1 as FocusDirection).value
                val node = receiver as FocusGroupNode
                val host = FocusGroupHelpers.getEmbeddedView(node)
                // Leaving is handled only when focus is inside the embedded view; otherwise the
                // default focus movement proceeds.
                if (!host.hasFocus()) {
                    ActionRunner.Default
                } else {
                    val focusOwner = (NodeOwners.requireOwner(node) as AndroidViewHost).focusOwner
                    val ownerView = NodeOwners.requireOwner(node) as View
                    // A view that is not a group has no children to search, so focus returns to
                    // the owner view, and the call throws if the owner refuses.
                    if (host !is ViewGroup) {
                        if (!ownerView.requestFocus()) {
                            throw IllegalStateException("host view did not take focus")
                        }
                        ActionRunner.Default
                    } else {
                        val focusRect: Rect = FocusGroupHelpers.getCurrentFocusRect(focusOwner, ownerView, host)
                        // When the direction has no Android equivalent, the fixed fallback
                        // direction 130 is used, so the search always gets a direction.
                        val androidDirection: Int = FocusInterop.toAndroidFocusDirection(direction) ?: 130
                        val finder = FocusFinder.getInstance()
                        val focusedChild = node.focusedChild
                        // The search starts from the focused child when one is known; otherwise it
                        // starts from the current focus rectangle.
                        val next: View? = if (focusedChild != null) {
                            finder.findNextFocus(ownerView as ViewGroup, focusedChild, androidDirection)
                        } else {
                            finder.findNextFocusFromRect(ownerView as ViewGroup, focusRect, androidDirection)
                        }
                        // A target still inside the embedded view takes focus and Cancel is
                        // returned. A target outside it, or none, hands focus back to the owner
                        // view and returns Default.
                        if (next != null && FocusGroupHelpers.containsDescendant(host, next)) {
                            next.requestFocus(androidDirection, focusRect)
                            ActionRunner.Cancel
                        } else {
                            if (!ownerView.requestFocus()) {
                                throw IllegalStateException("host view did not take focus")
                            }
                            ActionRunner.Default
                        }
                    }
                }
            }

            23 -> {
                val listener = p1 as () -> Any?
                val listeners = (receiver as AndroidViewHost).endApplyListeners
                // The containment check keeps a listener from being registered twice, so it runs
                // at most once per apply.
                if (!listeners.contains(listener)) {
                    listeners.add(listener)
                }
                Unit
            }

            24 -> {
                val direction = (p1 as FocusDirection).value
                val host = receiver as AndroidViewHost
                var moved = false
                // Directions 7 and 8 do not move focus between children.
                if (direction != 7 && direction != 8) {
                    // Any other direction must map to an Android direction, or the call throws.
                    val androidDirection = FocusInterop.toAndroidFocusDirection(direction)
                        ?: throw IllegalStateException("Invalid focus direction")
                    val focusedRect: Rect? = host.focusedRect()?.let { RectConversions.toAndroidRect(it) }
                    val finder = FocusFinder.getInstance()
                    // Without a focused rectangle, the search starts from the currently focused
                    // view instead.
                    val next: View? = if (focusedRect == null) {
                        finder.findNextFocus(host, host.findFocus(), androidDirection)
                    } else {
                        finder.findNextFocusFromRect(host, focusedRect, androidDirection)
                    }
                    if (next != null) {
                        moved = FocusInterop.requestInteropFocus(next, androidDirection, focusedRect)
                    }
                }
                // The result is true only when a next view was found and accepted focus;
                // directions 7 and 8 always give false.
                moved
            }

            25 -> {
                (receiver as CellTracker).add(p1 as Cell)
                Unit
            }

            26 -> {
                (receiver as CellTracker).remove(p1 as Cell)
                Unit
            }

            else -> throw IllegalStateException("Unsupported kind $kind")

        }
    }
}
