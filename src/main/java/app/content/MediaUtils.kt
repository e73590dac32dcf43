/*
 * Gathers unrelated helpers: a Compose error screen and lazy-content renderer, drawable-to-bitmap
 * conversion, a video decoder support check, four walks over chains of v0.n_2 nodes, TLS name
 * mapping, cursor and reflection helpers, a torrent buffer-window planner, and source list
 * ordering. The object keeps no state, so each function depends only on its arguments and the
 * objects it calls. The node walks share one pattern: check that the node is attached, scan chains
 * for nodes with the 0x40000 bit, and expand u1.k_2 delegates through a small stack.
 * computeWindowLayout calls retainStart repeatedly, and filterValidItems, queryItems and
 * buildTrackList all produce ItemBase lists.
 */
package app.content

import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.cache3.BufferPlan
import app.background.task.ContextStore
import app.cache3.FileLayout
import app.codec.AttributeResolver
import app.preparation.DemotedState
import app.preparation.DemotedSupport
import app.preparation.DemotionReason
import app.preparation.DeviceCodecSupport
import app.preparation.FullSupport
import app.preparation.ProbedTracks
import app.preparation.UnsupportedState
import app.preparation.VideoSupport
import app.anime.ParsedVideoInfo
import app.tv.details.SourceKind
import app.anime.TorrentCandidate
import coil3.decode.DecodeUtils
import u1.l1_2
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sign

object MediaUtils {
    /**
     * Fills the available space with a padded, centred column: the message in the theme's error
     * colour, a 16dp gap, then a Retry button that calls onRetry on each click.
     */
    @Composable
    internal fun showErrorWithRetry(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(modifier = Modifier.height(16.dp))
            Button(onClick = onRetry) {
                Text("Retry")
            }
        }
    }

    /**
     * Each argument adds one of two bit values to dirty, depending on what composer.h or
     * composer.f returns for it, and the result is combined with changed. When the masked flags
     * equal the fixed pattern and composer.B() is true, composer.O() runs instead of the body.
     * Otherwise the provider goes through j0.d_2.S, and a b_2 built from state, modifier, content
     * and that provider is wrapped with r0.c_2.c and passed to
     * LazyLayoutSupport.provideSaveableStateHolder.
     */
    internal fun renderLazyContent(
        itemProvider: () -> Any?,
        modifier: Modifier,
        state: v.h0_2,
        content: Function2<Any?, Any?, Any?>,
        composer: j0.p_2,
        changed: Int
    ) {
        composer.W(2002163445)
        val dirty = (if (composer.h(itemProvider)) 4 else 2) or changed or
            (if (composer.f(modifier)) 32 else 16) or
            (if (composer.f(state)) 256 else 128) or
            (if (composer.h(content)) 2048 else 1024)
        if ((dirty and 0x493) == 1170 && composer.B()) {
            composer.O()
        } else {
            val currentItemProvider = j0.d_2.S(itemProvider, composer)
            LazyLayoutSupport.provideSaveableStateHolder(
                r0.c_2.c(
                    -1488997347,
                    androidx.compose.foundation.lazy.layout.b_2(state, modifier, content, currentItemProvider),
                    composer
                ),
                composer,
                6
            )
        }
        // When composer.t() returns a scope, its d is set to an s2.k_2 built from the same
        // arguments and changed flags. A null scope leaves nothing to store.
        val scope = composer.t()
        if (scope != null) {
            scope.d = s2.k_2(itemProvider, modifier, state, content, changed, 1)
        }
    }

    /**
     * Applies [alpha] through a clipping graphics layer; an alpha of 1 leaves the modifier unchanged.
     */
    internal fun Modifier.withAlpha(alpha: Float): Modifier =
        if (alpha == 1f) this else this.graphicsLayer(alpha = alpha, clip = true)

    /**
     * Orders two packed values: a value with non-zero low bits sorts first, otherwise the floats
     * stored in the high bits are compared.
     */
    fun comparePackedFloats(a: Long, b: Long): Int {
        // Only the low 32 bits decide the flag, so a value like 0x3F800000_00000000 counts as
        // unflagged.
        val aFlagged = (a and 0xffffffffL).toInt() != 0
        val bFlagged = (b and 0xffffffffL).toInt() != 0
        // Example: a with low bits 1 and b with low bits 0 gives -1, so a sorts first. If both are
        // unflagged, high floats 1.5 and 2.5 give sign(-1.0), which is -1. Equal floats, or a NaN
        // difference, give 0.
        if (aFlagged != bFlagged) {
            return if (aFlagged) -1 else 1
        }
        return sign(Float.fromBits((a shr 32).toInt()) - Float.fromBits((b shr 32).toInt())).toInt()
    }

    /**
     * Renders a drawable to a Bitmap. If the drawable is already a BitmapDrawable with matching config,
     * returns its bitmap directly when inexact sizes are allowed or no scaling is needed.
     * For other drawables, creates a new Bitmap and renders to it via Canvas.
     *
     * @param drawable The drawable to convert
     * @param bitmapConfig Optional config to use; falls back to ARGB_8888 for HARDWARE or when null
     * @param minSize The requested size
     * @param maxSize How the requested size is applied
     * @param allowExceeding If true, a bitmap with matching config is returned without checking its size
     */
    internal fun drawableToBitmap(
        drawable: Drawable,
        bitmapConfig: Bitmap.Config?,
        minSize: t7.h_2,
        maxSize: t7.g_2,
        allowExceeding: Boolean
    ): Bitmap {
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            // A HARDWARE request is treated like a null one, so ARGB_8888 is compared instead.
            val targetConfig = bitmapConfig?.let { if (it != Bitmap.Config.HARDWARE) it else null } ?: Bitmap.Config.ARGB_8888
            if (bitmap.config == targetConfig) {
                if (allowExceeding) return bitmap
                // clampRange packs its result with the width in the high 32 bits and the height in
                // the low 32 bits. Those two halves are unpacked as the target size for
                // computeScale.
                val packed = DecodeUtils.computeDstSize(bitmap.width, bitmap.height, minSize, maxSize, t7.h_2.c)
                // The existing bitmap is reused only when the scale is exactly 1.0. Any other
                // value falls through to drawing a new bitmap.
                if (DecodeUtils.computeSizeMultiplier(bitmap.width, bitmap.height, packed.first, packed.second, maxSize) == 1.0) return bitmap
            }
        }

        // The saved bounds are restored after drawing, so the caller sees its drawable with the
        // same bounds it had before.
        val copyDrawable = drawable.mutate()
        // A width or height reported as zero or negative falls back to 512. For example, reported
        // sizes of -1 and 0 give a 512 by 512 base.
        val baseWidth = w7.m_2.b(copyDrawable).takeIf { it > 0 } ?: 512
        val baseHeight = w7.m_2.a(copyDrawable).takeIf { it > 0 } ?: 512

        val packed = DecodeUtils.computeDstSize(baseWidth, baseHeight, minSize, maxSize, t7.h_2.c)
        val scale = DecodeUtils.computeSizeMultiplier(baseWidth, baseHeight, packed.first, packed.second, maxSize)

        // The scale is applied to both sides and rounded. For example, a 512 by 300 base at scale
        // 0.5 gives 256 by 150.
        val targetWidth = (baseWidth * scale).roundToInt()
        val targetHeight = (scale * baseHeight).roundToInt()
        val finalConfig = bitmapConfig?.takeUnless { it == Bitmap.Config.HARDWARE } ?: Bitmap.Config.ARGB_8888

        val bitmap = Bitmap.createBitmap(targetWidth, targetHeight, finalConfig)
        val originalBounds = copyDrawable.bounds
        val savedLeft = originalBounds.left
        val savedTop = originalBounds.top
        val savedRight = originalBounds.right
        val savedBottom = originalBounds.bottom

        // Setting bounds to the full bitmap makes the drawable fill it when draw is called.
        copyDrawable.setBounds(0, 0, targetWidth, targetHeight)
        val canvas = Canvas(bitmap)
        copyDrawable.draw(canvas)
        copyDrawable.setBounds(savedLeft, savedTop, savedRight, savedBottom)

        return bitmap
    }

    fun joinToString(separator: String, list: List<*>): String = list.joinToString(separator)

    /**
     * Throws if the node's h is not attached, meaning its t is false. The search starts at h.l_3
     * and follows l_3 through the chain of the node from requireLayoutNode, then moves to that
     * node's s() and resumes at its E.e, until s() gives null. A chain is scanned only when its
     * E.f.k has the 0x40000 bit. The first l1_2 whose n() equals key is returned, otherwise null.
     */
    fun findAncestorByKey(node: u1.j_2, key: Any): l1_2? {
        val self = (node as v0.n_2).h
        if (!self.t) {
            throw IllegalStateException("visitAncestors called on an unattached node")
        }
        var current: v0.n_2? = self.l_3
        var layoutNode: u1.a0_2? = SourceUtils.requireLayoutNode(node)

        while (layoutNode != null) {
            if ((layoutNode.E.f.k and 0x40000) != 0) {
                while (current != null) {
                    if ((current.j_3 and 0x40000) != 0) {
                        var candidate: v0.n_2? = current
                        var branches: l0.e_2? = null
                        while (candidate != null) {
                            // Only l1_2 nodes are compared with key. A u1.k_2 is opened to reach
                            // its delegates, and other nodes end this candidate.
                            if (candidate is l1_2) {
                                if (key == candidate.n()) return candidate
                            } else if ((candidate.j_3 and 0x40000) != 0 && candidate is u1.k_2) {
                                // Delegates are read from v and then m. With one flagged delegate,
                                // the loop simply continues on it. Example with three flagged
                                // delegates: the first becomes candidate, the second pushes the
                                // first and second onto branches and clears candidate, the third
                                // is pushed, and then pop resumes from branches.
                                var delegate: v0.n_2? = candidate.v
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.j_3 and 0x40000) != 0) {
                                        if (++count == 1) {
                                            candidate = delegate
                                        } else {
                                            if (branches == null) {
                                                branches = l0.e_2(arrayOfNulls<v0.n_2>(16))
                                            }
                                            if (candidate != null) {
                                                branches.c(candidate)
                                                candidate = null
                                            }
                                            branches.c(delegate)
                                        }
                                    }
                                    delegate = delegate.m
                                }
                                if (count == 1) continue
                            }
                            // pop returns the next pending delegate, or null when branches is
                            // empty or was never created, which ends this chain entry.
                            candidate = SourceUtils.pop(branches)
                        }
                    }
                    current = current.l_3
                }
            }
            layoutNode = layoutNode.s()
            current = layoutNode?.E?.e
        }
        return null
    }

    /**
     * Uses the same upward walk as findAncestorByKey, but a match needs both an equal n() and
     * exactly the same runtime class as node. A subclass or a different class with the same key is
     * skipped.
     */
    internal fun findAncestorOfSameType(node: l1_2): l1_2? {
        val self = (node as v0.n_2).h
        if (!self.t) {
            throw IllegalStateException("visitAncestors called on an unattached node")
        }
        var current: v0.n_2? = self.l_3
        var layoutNode: u1.a0_2? = SourceUtils.requireLayoutNode(node)

        while (layoutNode != null) {
            if ((layoutNode.E.f.k and 0x40000) != 0) {
                while (current != null) {
                    if ((current.j_3 and 0x40000) != 0) {
                        var candidate: v0.n_2? = current
                        var branches: l0.e_2? = null
                        while (candidate != null) {
                            if (candidate is l1_2) {
                                if (node.n() == candidate.n() && node.javaClass == candidate.javaClass) return candidate
                            } else if ((candidate.j_3 and 0x40000) != 0 && candidate is u1.k_2) {
                                var delegate: v0.n_2? = candidate.v
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.j_3 and 0x40000) != 0) {
                                        if (++count == 1) {
                                            candidate = delegate
                                        } else {
                                            if (branches == null) {
                                                branches = l0.e_2(arrayOfNulls<v0.n_2>(16))
                                            }
                                            if (candidate != null) {
                                                branches.c(candidate)
                                                candidate = null
                                            }
                                            branches.c(delegate)
                                        }
                                    }
                                    delegate = delegate.m
                                }
                                if (count == 1) continue
                            }
                            candidate = SourceUtils.pop(branches)
                        }
                    }
                    current = current.l_3
                }
            }
            layoutNode = layoutNode.s()
            current = layoutNode?.E?.e
        }
        return null
    }

    /**
     * Maps the standard Java protocol names exactly and with case respected. Any other string,
     * such as "TLSv1.4" or "tlsv1.2", throws IllegalArgumentException.
     */
    fun tlsVersionFromJavaName(javaName: String): sa.h0_2 = when (javaName) {
        "TLSv1.3" -> sa.h0_2.TLS_1_3
        "TLSv1.2" -> sa.h0_2.TLS_1_2
        "TLSv1.1" -> sa.h0_2.TLS_1_1
        "TLSv1" -> sa.h0_2.TLS_1_0
        "SSLv3" -> sa.h0_2.SSL_3_0
        else -> throw IllegalArgumentException("Unexpected TLS version: $javaName")
    }

    /**
     * Starts at this view and repeatedly applies t6.g_2.i until it returns null. Each view is
     * mapped through t6.g_2.j, and the first non-null result is returned, or null if none is
     * found.
     */
    @Suppress("UNCHECKED_CAST")
    fun View.findOwnerFromView(): t6.f_2? =
        generateSequence(this, t6.g_2.i as (View) -> View?)
            .mapNotNull(t6.g_2.j as (View) -> t6.f_2?)
            .firstOrNull()

    fun getColumnIndexOrThrow(c: Cursor, name: String): Int {
        // Columns may be reported with or without surrounding backticks.
        val sqliteCompatibleIndex = c.getColumnIndex(name).takeIf { it >= 0 } ?: c.getColumnIndex("`$name`").takeIf { it >= 0 } ?: -1
        // Example: for name id, a cursor listing only `id` (with backticks) returns that index. If
        // both lookups give -1, the call throws.
        if (sqliteCompatibleIndex >= 0) return sqliteCompatibleIndex
        // If reading the column names fails, the message says unknown so that the intended
        // IllegalArgumentException is still thrown.
        val availableColumns = try {
            c.columnNames.joinToString(", ")
        } catch (e: Exception) {
            "unknown"
        }
        throw IllegalArgumentException("column '$name' does not exist. Available columns: $availableColumns")
    }

    /**
     * Loads the platform set by reflection, calling a static method with a null receiver. A
     * missing class or method, a failed invoke, a non-Set result or a failed cast is caught by
     * runCatching and gives an empty set. A null result, or any entry that is not an IntArray,
     * also gives an empty set.
     */
    fun loadEmojiConsistencySet(): Set<IntArray> = runCatching {
        val emojiConsistencyClass = Class.forName("android.text.EmojiConsistency")
        emojiConsistencyClass
            .getMethod("getEmojiConsistencySet")
            .invoke(null)
            ?.let {
                @Suppress("UNCHECKED_CAST")
                (it as Set<IntArray>)
                    .takeIf { set -> set.all { entry -> entry is IntArray } }
            } ?: emptySet()
    }.getOrDefault(emptySet())

    /**
     * Keeps a custom item only when it has a stream, and a torrent holder only when its URI is not
     * blank. The first three survivors are returned in their original order.
     */
    fun filterValidItems(items: List<ItemBase>): List<ItemBase> = items
        .filter { item ->
            when (item) {
                is CustomItem -> item.stream != null
                is TorrentCandidateHolder -> item.candidate.uri.isNotBlank()
            }
        }.take(3)

    fun queryItems(backup: TorrentShowSources, totalSize: Long?): List<ItemBase> {
        // Returns an empty list when the backup has no initial kind. Otherwise it passes its
        // candidates and settings to orderSources, always with ContextStore.ServerOrder.
        val initialKind = backup.initialKind ?: return emptyList()
        return SourceUtils.orderSources(
            backup.candidates,
            initialKind,
            backup.excluded,
            backup.durationMs,
            totalSize,
            backup.options,
            ContextStore.ServerOrder,
        )
    }

    /**
     * Throws if target is unattached, then walks upward the same way as findAncestorByKey. For
     * l1_2 nodes whose n() equals the PointerHoverIcon name and whose class is exactly o1.o_2, c
     * is called. The walk stops as soon as c returns false. All other nodes are passed over, and
     * the walk ends quietly when no further node remains.
     */
    fun visitHoverIconAncestors(target: o1.o_2, c: (l1_2) -> Boolean) {
        val self = target.h
        if (!self.t) {
            throw IllegalStateException("visitAncestors called on an unattached node")
        }
        var current: v0.n_2? = self.l_3
        var layoutNode: u1.a0_2? = SourceUtils.requireLayoutNode(target)

        while (layoutNode != null) {
            if ((layoutNode.E.f.k and 0x40000) != 0) {
                while (current != null) {
                    if ((current.j_3 and 0x40000) != 0) {
                        var candidate: v0.n_2? = current
                        var branches: l0.e_2? = null
                        while (candidate != null) {
                            if (candidate is l1_2) {
                                var continueTraversal = true
                                if ("androidx.compose.ui.input.pointer.PointerHoverIcon" == candidate.n()) {
                                    val nodeClass: Class<*> = candidate.javaClass
                                    if (o1.o_2::class.java == nodeClass) {
                                        continueTraversal = c(candidate)
                                    }
                                }
                                if (!continueTraversal) return
                            } else if ((candidate.j_3 and 0x40000) != 0 && candidate is u1.k_2) {
                                var delegate: v0.n_2? = candidate.v
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.j_3 and 0x40000) != 0) {
                                        if (++count == 1) {
                                            candidate = delegate
                                        } else {
                                            if (branches == null) {
                                                branches = l0.e_2(arrayOfNulls<v0.n_2>(16))
                                            }
                                            if (candidate != null) {
                                                branches.c(candidate)
                                                candidate = null
                                            }
                                            branches.c(delegate)
                                        }
                                    }
                                    delegate = delegate.m
                                }
                                if (count == 1) continue
                            }
                            candidate = SourceUtils.pop(branches)
                        }
                    }
                    current = current.l_3
                }
            }
            layoutNode = layoutNode.s()
            current = layoutNode?.E?.e
        }
    }

    /**
     * Throws through MediaChecks if the node is unattached. Otherwise it searches downward with a
     * stack of 16 initial slots, seeded with baseNode.m or, when that is null, the layout-node
     * children. Each popped entry has its m chain scanned only if its k has the 0x40000 bit. Nodes
     * with the same n() and class as node are passed to c, and its answer decides whether to stop,
     * skip that entry's children or continue.
     */
    fun visitSubtree(node: l1_2, c: (l1_2) -> u1.k1_2) {
        val baseNode = (node as v0.n_2).h
        if (!baseNode.t) {
            MediaChecks.throwIllegalState("visitSubtreeIf called on an unattached node")
            throw NullPointerException()
        }
        val stack = l0.e_2(arrayOfNulls<v0.n_2>(16))
        val child = baseNode.m
        if (child == null) {
            SourceUtils.addLayoutNodeChildren(stack, baseNode)
        } else {
            stack.c(child)
        }
        outer@ while (stack.m()) {
            // The entry at index j - 1 is taken, so the last pushed child is handled first.
            val next = stack.o(stack.j - 1)
            if ((next.k and 0x40000) != 0) {
                var chainNode: v0.n_2? = next
                while (chainNode != null) {
                    if ((chainNode.j_3 and 0x40000) != 0) {
                        var branches: l0.e_2? = null
                        var candidate: v0.n_2? = chainNode
                        while (candidate != null) {
                            if (candidate is l1_2) {
                                val action = if (node.n() == candidate.n() && node.javaClass == candidate.javaClass) {
                                    c(candidate)
                                } else {
                                    u1.k1_2.ContinueTraversal
                                }
                                if (action == u1.k1_2.CancelTraversal) return
                                // Skipping jumps to the next stack entry before
                                // addLayoutNodeChildren runs, so the children of this entry are
                                // never pushed.
                                if (action == u1.k1_2.SkipSubtreeAndContinueTraversal) continue@outer
                            } else if ((candidate.j_3 and 0x40000) != 0 && candidate is u1.k_2) {
                                var delegate: v0.n_2? = candidate.v
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.j_3 and 0x40000) != 0) {
                                        if (++count == 1) {
                                            candidate = delegate
                                        } else {
                                            if (branches == null) {
                                                branches = l0.e_2(arrayOfNulls<v0.n_2>(16))
                                            }
                                            if (candidate != null) {
                                                branches.c(candidate)
                                                candidate = null
                                            }
                                            branches.c(delegate)
                                        }
                                    }
                                    delegate = delegate.m
                                }
                                if (count == 1) continue
                            }
                            candidate = SourceUtils.pop(branches)
                        }
                    }
                    chainNode = chainNode.m
                }
            }
            // Children are pushed after the chain is scanned, which gives a depth-first order.
            SourceUtils.addLayoutNodeChildren(stack, next)
        }
    }

    /**
     * Candidates whose source id is excluded are dropped first. The custom item is added only when
     * it exists and "hls" is not excluded.
     */
    fun buildTrackList(
        allItems: List<TorrentCandidate>,
        customItem: CustomItem?,
        sourceKind: SourceKind,
        excludedIds: LinkedHashSet<String>
    ): List<ItemBase> {
        val candidates = allItems.filter { it.sourceId !in excludedIds }.map { TorrentCandidateHolder(it) }
        if (customItem != null && "hls" !in excludedIds) {
            // Speed mode puts the custom item first instead of placing it by quality.
            if (sourceKind == SourceKind.Speed) return listOf<ItemBase>(customItem) + candidates
            val currentQuality = customItem.stream?.quality

            // Insert before the first candidate whose quality is not above the custom item's.
            val atOrBelowIndex = candidates.indexOfFirst {
                // Example: if candidate qualities parse as 1080, 720 and 480 and the custom
                // quality is 720, the index is 1, giving 1080, custom, 720, 480. A custom item
                // with no quality matches the first candidate whose quality is also null.
                val quality = QualityParser.parseVideoQuality(it.candidate)
                if (currentQuality == null) quality == null else quality != null && quality <= currentQuality
            }.takeIf { it >= 0 }

            // When no candidate is at or below the custom quality, the item goes before the first
            // unparsable candidate, or at the end if every candidate parses. For example, 1080,
            // null, 2160 gives 1080, custom, null, 2160.
            val splitIndex = atOrBelowIndex
                ?: (candidates.indexOfFirst { QualityParser.parseVideoQuality(it.candidate) == null }
                    .takeIf { it >= 0 } ?: candidates.size)
            return candidates.take<ItemBase>(splitIndex) + customItem + candidates.drop(splitIndex)
        }
        return candidates
    }
}
