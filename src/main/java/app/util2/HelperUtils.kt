/*
 * Gathers stateless static helpers that hold no fields and share no state between calls. They are
 * exposed to Java through @JvmStatic on the companion. The largest group does byte arithmetic on a
 * FileLayout: pieceSize gives the bytes of one piece that lie inside the file, and sumPieceSizes
 * and trimRegionToBudget reach their byte counts through it. Other helpers turn a TLS session into
 * a handshake value, rewrite geo-blocked API errors, derive a PlaybackStatus from torrent
 * progress, and wrap lazy-list calls for a composer. The argument, state and index checks throw
 * with messages built from templates, and the index checks share badPositionIndexMessage for their
 * wording.
 */
package app.util2

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import app.network.errors.ErrorBodyParser
import failures.GeoBlockedException
import java.io.IOException
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import org.tordelor.network.error.ApiErrorBody
import progress.ProgressChecks
import streaming.OffsetProgress
import app.torrent2.TorrentStatus
import app.torrent2.CacheLimitState
import app.cache3.FileLayout
import torrent.PiecePriority
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import torrent.PlaybackStatus

abstract class HelperUtils {
    companion object {

        /** Builds a handshake description from an established TLS session. */
        @JvmStatic
        @Throws(IOException::class)
        fun handshakeOf(session: SSLSession): sa.n_2 {
            // Both certificate lists fall back to this value, whether the session reports no
            // certificates or peer verification failed.
            val emptyList: List<*> = emptyList<Any?>()
            // A missing cipher suite or protocol is reported as IllegalStateException, while a
            // present but unusable one is reported as IOException, so callers catching IOException
            // only see the second case.
            val cipherSuite = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
            // These two names denote the suite with no key exchange, no encryption and no message
            // authentication, so a session carrying either is refused before any value is built.
            if (cipherSuite == "TLS_NULL_WITH_NULL_NULL" || cipherSuite == "SSL_NULL_WITH_NULL_NULL") {
                throw IOException("cipherSuite == $cipherSuite")
            }
            val suite = sa.h_2.b.d(cipherSuite)
            val protocol = session.protocol ?: throw IllegalStateException("tlsVersion == null")
            if ("NONE" == protocol) {
                throw IOException("tlsVersion == NONE")
            }
            val tlsVersion = pc.g0_2.j(protocol)
            // SSLSession.getPeerCertificates throws SSLPeerUnverifiedException when the peer's
            // identity was not established; that case takes the same fallback as a null array
            // instead of failing the whole handshake.
            val peerCertificates: List<*> = try {
                val certificates = session.peerCertificates
                if (certificates != null) {
                    // The array is copied before being spread into ta.b_2.k, so the session's own
                    // array is not handed on.
                    ta.b_2.k(*Arrays.copyOf(certificates, certificates.size))
                } else {
                    emptyList
                }
            } catch (e: SSLPeerUnverifiedException) {
                emptyList
            }
            // getLocalCertificates returns null when this side sent no certificates, which takes
            // the fallback branch below.
            val localCertificates = session.localCertificates
            // The peer list is not stored as built but passed through a0.y_2 with 27, while the
            // local list goes in directly.
            return sa.n_2(
                tlsVersion, suite,
                if (localCertificates != null) {
                    ta.b_2.k(*Arrays.copyOf(localCertificates, localCertificates.size))
                } else {
                    emptyList
                },
                a0.y_2(27, peerCertificates)
            )
        }

        /**
         * Returns true only if predicate returns true for every element of range.pieces().b,
         * stopping at the first false; an empty range yields true. The predicate's result is cast
         * to Boolean, so a non-Boolean result throws ClassCastException.
         */
        @JvmStatic
        fun allMatch(range: PieceRange, predicate: Function1<Any?, Any?>): Boolean {
            for (piece in range.pieces().b as Iterable<*>) {
                if (!(predicate.invoke(piece) as Boolean)) {
                    return false
                }
            }
            return true
        }

        /**
         * Character.isWhitespace rejects no-break spaces such as U+00A0, and Character.isSpaceChar
         * rejects tab and line feed, so the union accepts both kinds: '\t' passes the first test
         * and U+00A0 the second.
         */
        @JvmStatic
        fun isWhitespaceChar(c: Char): Boolean {
            return Character.isWhitespace(c) || Character.isSpaceChar(c)
        }

        /**
         * transform is first passed to a7.k0_2 with 10, and that result is combined with mapper
         * and 28 in the returned m4.e_2.
         */
        @JvmStatic
        fun combineFunctions(transform: Function2<Any?, Any?, Any?>, mapper: Function1<Any?, Any?>): m4.e_2 {
            val wrapped = a7.k0_2(10, transform)
            val defaultValue: m4.e_2 = s0.n_2.a
            return m4.e_2(wrapped, 28, mapper)
        }

        /** Sums the bytes of the pieces in [range] accepted by [predicate]. */
        @JvmStatic
        fun sumPieceSizes(layout: FileLayout, range: PieceRange?, predicate: Function1<Any?, Any?>): Long {
            var total = 0L
            // A null range contributes nothing, so the sum is 0.
            if (range != null) {
                val pieces = range.pieces()
                // Only pieces the predicate accepts are summed, each through pieceSize, so a final
                // piece that runs past the end of the file counts only its bytes inside the file.
                val filtered = y9.e_2(pieces, false, predicate)
                val iterator = o9.f_2(filtered)
                while (iterator.hasNext()) {
                    total += pieceSize(layout, (iterator.next() as Number).toInt())
                }
            }
            return total
        }

        /** Reads the packed size along the given orientation: low half when vertical, high half otherwise. */
        @JvmStatic
        fun mainAxisSize(info: u.n_2, orientation: p.i0_2): Int {
            // For example, if info.o is 0x0000000A00000014, the vertical result is 0x14 = 20 and
            // any other orientation gives 0x0A = 10; toInt keeps exactly the 32 selected bits.
            return (if (orientation == p.i0_2.Vertical) info.o and 0xffffffffL else info.o shr 32).toInt()
        }

        /** Bytes of piece [index] that lie within the file. */
        @JvmStatic
        fun pieceSize(layout: FileLayout, index: Int): Long {
            // The piece's start may lie below 0 and its end past totalSize; both are clamped, so
            // only bytes in [0, totalSize) count. With pieceLength 16 and totalSize 40, an offset
            // of 32 gives min(40, 48) - 32 = 8, and an offset of -4 gives min(40, 12) - 0 = 12.
            val offset = layout.pieceOffset(index)
            return Math.min(layout.totalSize, layout.pieceLength + offset) - Math.max(0L, offset)
        }

        /**
         * Builds one change for every piece yielded by w9.d_2(layout.firstPiece(),
         * layout.lastPiece(), 1) that is not in protectedPieces, keeping that order. With pieces 0
         * to 4, protectedPieces {1} and range 2 to 3, the result is 0 Low, 2 Default, 3 Default, 4
         * Low; protected pieces get no entry at all.
         */
        @JvmStatic
        fun piecePriorityChanges(layout: FileLayout, range: PieceRange, protectedPieces: Set<Int>): ArrayList<PiecePriorityChange> {
            val pieces: IntProgression = IntRange(layout.firstPiece(), layout.lastPiece())
            val candidates = ArrayList<Any?>()
            val iterator: IntIterator = pieces.iterator()
            while (iterator.hasNext()) {
                val piece = iterator.next()
                if (!protectedPieces.contains((piece as Number).toInt())) {
                    candidates.add(piece)
                }
            }
            val changes = ArrayList<PiecePriorityChange>(candidates.size)
            val size = candidates.size
            var i = 0
            while (i < size) {
                val candidate = candidates[i]
                i++
                val piece = (candidate as Number).toInt()
                // range.contains alone decides the priority, so only Default and Low are ever
                // assigned.
                val priority = if (range.contains(piece)) PiecePriority.Default else PiecePriority.Low
                changes.add(PiecePriorityChange(piece, priority))
            }
            return changes
        }

        /** Pieces covering [length] bytes starting at [offset], or null when nothing of the file is covered. */
        @JvmStatic
        fun pieceRangeFor(layout: FileLayout, offset: Long, length: Long): PieceRange? {
            val total = layout.totalSize
            // Zero or negative length, or an offset at or past the end of the file, covers nothing
            // and gives null.
            if (length > 0L && offset < total) {
                // A negative offset is clamped to 0 before length is added, so offset -5 with
                // length 10 covers bytes 0 to 9, and the end is clamped to totalSize.
                val start = Math.max(0L, offset)
                val end = Math.min(total, length + start)
                // end is exclusive, hence end - 1 for the last byte. With total 100, offset 10 and
                // length 30, start is 10, end is 40, and the range runs from pieceAt(10) to
                // pieceAt(39).
                return PieceRange(layout.pieceAt(start), layout.pieceAt(end - 1L))
            }
            return null
        }

        /** A quarter of the space available to the cache, or 0 when none is left. */
        @JvmStatic
        fun cacheLimit(state: CacheLimitState): Long {
            val limit = state.limitBytes
            val totalBytes = state.totalBytes
            val cachedBytes = state.cachedBytes
            val usedBytes = state.usedBytes
            // Free space is totalBytes - usedBytes + cachedBytes, so bytes already held by the
            // cache count as available to it; a null limitBytes leaves that free space as the only
            // bound.
            val min = Math.min(limit ?: Long.MAX_VALUE, totalBytes - usedBytes + cachedBytes)
            // Zero or negative headroom, for example usedBytes above totalBytes + cachedBytes,
            // gives 0 instead of a negative limit.
            if (min <= 0L) {
                return 0L
            }
            // With no limit, totalBytes 1000, usedBytes 600 and cachedBytes 100, min is 500 and
            // the result is 500 * 25 / 100 = 125; integer division rounds down, so a min of 3
            // gives 0.
            return min * 25L / 100
        }

        /**
         * Copies id, downloadedBytes and the given position into a PlaybackStatus. It adds the
         * progress position mapped into the offset source's frame and a finished flag from
         * ProgressChecks.isFinished. adjusted stays null when status.progress is null.
         */
        @JvmStatic
        fun toPlaybackStatus(status: TorrentStatus, position: Long, flagNotStarted: Boolean): PlaybackStatus {
            val progress = status.progress
            var adjusted: Long? = null
            val source = progress?.source
            val offsetSource = source as? OffsetProgress
            val downloadedBytes = status.downloadedBytes
            if (progress != null) {
                var value = progress.position
                // For an OffsetProgress source the position is made relative to start, clamped at
                // 0, then shifted by base: with start 100 and base 20, position 150 becomes 70 and
                // position 90 becomes 20.
                if (offsetSource != null) {
                    val delta = value - offsetSource.start
                    value = (if (delta < 0L) 0L else delta) + offsetSource.base
                }
                adjusted = value
            }
            // isFinished receives progress even when it is null.
            val finished = ProgressChecks.isFinished(progress)
            // The last flag is true only when flagNotStarted is set, the source is an
            // OffsetProgress, nothing has been downloaded, the adjusted position is exactly 0 and
            // progress is not finished.
            return PlaybackStatus(
                status.id, position, downloadedBytes, adjusted, finished,
                flagNotStarted && offsetSource != null && downloadedBytes == 0L && adjusted != null && adjusted == 0L && !finished
            )
        }

        /**
         * Resolves defaulted parameters and forwards them to pa.e_2.a. It passes true as the
         * fourth argument, fills the seventh and eighth slots with alignment and arrangement, and
         * passes nulls in the ninth and tenth. Bits of defaults select parameters to default: 2
         * for state, 4 for contentPadding and 0x10 for verticalArrangement; modifier has no
         * default branch. dirty starts from the caller's changed bits and adds results of
         * composer.f and composer.h.
         */
        @JvmStatic
        fun verticalLazyList(
            modifier: v0.o_2?,
            state: t.v_2?,
            contentPadding: s.r0_2?,
            verticalArrangement: s.g_2?,
            horizontalAlignment: v0.e_2?,
            flingBehavior: p.k_2?,
            userScrollEnabled: Boolean,
            content: Function1<Any?, Any?>?,
            composer: j0.p_2,
            changed: Int,
            defaults: Int
        ) {
            var userScroll = userScrollEnabled
            composer.W(-740714857)
            // Each parameter gets its own group of dirty bits. Where the caller's changed bits for
            // a group are zero, composer.f picks the higher or lower flag, such as 4 or 2 here and
            // 256 or 128 for contentPadding.
            var dirty = if ((changed and 6) == 0) (if (composer.f(modifier)) 4 else 2) or changed else changed
            var listState = state
            dirty = dirty or if ((defaults and 2) == 0 && composer.f(state)) 32 else 16
            val paddingDefault = defaults and 4
            var padding = contentPadding
            if (paddingDefault != 0) {
                dirty = dirty or 0x180
            } else if ((changed and 0x180) == 0) {
                dirty = dirty or if (composer.f(contentPadding)) 256 else 128
            }
            dirty = dirty or 0xc00
            var arrangement = verticalArrangement
            if ((changed and 0x6000) == 0) {
                dirty = dirty or if ((defaults and 0x10) == 0 && composer.f(verticalArrangement)) 16384 else 8192
            }
            dirty = dirty or 0xcb0000 or if (composer.h(content)) 67108864 else 33554432
            var fling = flingBehavior
            var alignment = horizontalAlignment
            // When the masked dirty bits equal 38347922 and composer.B() is true, the body is
            // skipped and only composer.O() runs; the scope update below still happens.
            if ((0x2492493 and dirty) == 38347922 && composer.B()) {
                composer.O()
            } else {
                composer.Q()
                val resolved: Int
                // When bit 1 of changed is set and composer.z() is false, no defaults are
                // computed: only the dirty bits of defaulted parameters are cleared, and
                // listState, padding and arrangement keep their passed values.
                if ((changed and 1) != 0 && !composer.z()) {
                    composer.O()
                    if ((defaults and 2) != 0) {
                        dirty = dirty and 0x70.inv()
                    }
                    resolved = (if ((defaults and 0x10) != 0) dirty and 0xe000.inv() else dirty) and 0x380000.inv()
                } else {
                    if ((defaults and 2) != 0) {
                        // A defaulted state comes from t.y_2.a(0, composer, 3), and the state's
                        // dirty bits 0x70 are cleared.
                        listState = t.y_2.a(0, composer, 3)
                        dirty = dirty and 0x70.inv()
                    }
                    if (paddingDefault != 0) {
                        val zero = 0f
                        // A defaulted contentPadding becomes s.r0_2 with all four values 0f.
                        padding = s.r0_2(zero, zero, zero, zero)
                    }
                    if ((defaults and 0x10) != 0) {
                        val top: s.c_2 = s.i_2.c
                        dirty = dirty and 0xe000.inv()
                        arrangement = top
                    }
                    alignment = v0.b_2.s
                    fling = t9.a_2.C(composer)
                    resolved = dirty and 0x380000.inv()
                    userScroll = true
                }
                composer.q()
                // The first flag word keeps bit groups 0xe, 0x70 and 0x380 of resolved and adds
                // bits 0xe000 of resolved shifted up by 15; the second takes bits 0xe000000 of
                // resolved shifted down by 18.
                pa.e_2.a(
                    modifier, listState, padding, true, fling, userScroll, alignment, arrangement, null, null, content, composer,
                    (resolved and 0xe) or 0x6000 or (resolved and 0x70) or (resolved and 0x380) or 0x6180c00 or
                        ((resolved shl 15) and 0x70000000),
                    (resolved shr 18) and 0x380,
                    3200
                )
            }
            // Whether or not the body ran, a non-null scope from composer.t() receives a t.a_2
            // built from the resolved values and the original changed and defaults, with 0 as the
            // last argument where horizontalLazyList passes 1.
            val scope = composer.t()
            if (scope != null) {
                scope.d = t.a_2(modifier, listState, padding, arrangement, alignment, fling, userScroll, content, changed, defaults, 0)
            }
        }

        /**
         * Same flow as verticalLazyList with the axes swapped: false goes as the fourth argument
         * to pa.e_2.a, nulls fill the seventh and eighth slots, and alignment and
         * horizontalArrangement fill the ninth and tenth. Bit 1 of defaults defaults modifier to
         * v0.l_2.b, while horizontalArrangement has no default branch and is passed as given.
         */
        @JvmStatic
        fun horizontalLazyList(
            modifier: v0.o_2?,
            state: t.v_2?,
            contentPadding: s.r0_2?,
            horizontalArrangement: s.e_2?,
            verticalAlignment: v0.f_2?,
            flingBehavior: p.k_2?,
            userScrollEnabled: Boolean,
            content: Function1<Any?, Any?>?,
            composer: j0.p_2,
            changed: Int,
            defaults: Int
        ) {
            var userScroll = userScrollEnabled
            composer.W(-1724297413)
            val modifierDefault = defaults and 1
            var dirty: Int
            var listModifier = modifier
            // With modifier defaulted, bits 6 are set in dirty without consulting composer.f.
            if (modifierDefault != 0) {
                dirty = changed or 6
            } else if ((changed and 6) == 0) {
                dirty = (if (composer.f(modifier)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            var listState = state
            dirty = dirty or if ((defaults and 2) == 0 && composer.f(state)) 32 else 16
            val paddingDefault = defaults and 4
            var padding = contentPadding
            if (paddingDefault != 0) {
                dirty = dirty or 0x180
            } else if ((changed and 0x180) == 0) {
                dirty = dirty or if (composer.f(contentPadding)) 256 else 128
            }
            dirty = dirty or 0xcb0c00
            // content is checked with composer.h only when the caller's changed bits 0x6000000 are
            // zero, whereas verticalLazyList checks it on every call.
            if ((0x6000000 and changed) == 0) {
                dirty = dirty or if (composer.h(content)) 67108864 else 33554432
            }
            var fling = flingBehavior
            var alignment = verticalAlignment
            if ((0x2492493 and dirty) == 38347922 && composer.B()) {
                composer.O()
            } else {
                composer.Q()
                val resolved: Int
                if ((changed and 1) != 0 && !composer.z()) {
                    composer.O()
                    // Here 0x70 is cleared only in the value used for resolved, while dirty itself
                    // is left unchanged.
                    resolved = (if ((defaults and 2) != 0) dirty and 0x70.inv() else dirty) and 0x380000.inv()
                } else {
                    if (modifierDefault != 0) {
                        listModifier = v0.l_2.b
                    }
                    if ((defaults and 2) != 0) {
                        listState = t.y_2.a(0, composer, 3)
                        dirty = dirty and 0x70.inv()
                    }
                    if (paddingDefault != 0) {
                        val zero = 0f
                        padding = s.r0_2(zero, zero, zero, zero)
                    }
                    alignment = v0.b_2.q
                    fling = t9.a_2.C(composer)
                    resolved = dirty and 0x380000.inv()
                    userScroll = true
                }
                composer.q()
                // The flag words differ from verticalLazyList: 0x180c00 with no shifted bits from
                // resolved, 0x36 added to the second word, and 896 instead of 3200 as the last
                // argument.
                pa.e_2.a(
                    listModifier, listState, padding, false, fling, userScroll, null, null, alignment, horizontalArrangement,
                    content, composer,
                    (resolved and 0xe) or 0x6000 or (resolved and 0x70) or (resolved and 0x380) or 0x180c00,
                    0x36 or ((resolved shr 18) and 0x380),
                    896
                )
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = t.a_2(
                    listModifier, listState, padding, horizontalArrangement, alignment, fling, userScroll, content, changed,
                    defaults, 1
                )
            }
        }

        /**
         * Reads pb.a_2.t(node).E.e, casts it to u1.j1_2 and returns its u field; a value of
         * another type throws ClassCastException.
         */
        @JvmStatic
        fun isTailNodeAttached(node: u1.b_2): Boolean {
            val tail = pb.a_2.t(node).E.e as u1.j1_2
            return tail.u
        }

        /** Walks the child chain for a node matching [mask], stopping at the first node with kind bit 2. */
        @JvmStatic
        fun firstChildWithMask(node: u1.j_2, mask: Int): v0.n_2? {
            // The node is cast to v0.n_2, so a u1.j_2 that is not also a v0.n_2 throws
            // ClassCastException.
            var child = (node as v0.n_2).h.m
            // The first child's k bits are checked against mask before walking; if they share no
            // bit the result is null at once, without visiting later children.
            if (child != null && (child.k and mask) != 0) {
                while (child != null) {
                    val kindSet = child.j_3
                    // The bit-2 test runs before the mask test, so a node with bit 2 ends the
                    // search with null even when it also matches mask.
                    if ((kindSet and 2) != 0) {
                        return null
                    }
                    if ((kindSet and mask) != 0) {
                        return child
                    }
                    child = child.m
                }
                return null
            }
            return null
        }

        /**
         * A negative index gets the "must not be negative" template whatever size is. Otherwise a
         * negative size throws IllegalArgumentException instead of returning, and only then is the
         * "greater than size" template filled with desc, index and size.
         */
        @JvmStatic
        fun badPositionIndexMessage(index: Int, size: Int, desc: String?): String {
            if (index < 0) {
                return pa.e_2.u(arrayOf<Any?>(desc, index), "%s (%s) must not be negative")
            }
            if (size < 0) {
                throw IllegalArgumentException(hashing.HashUtil.labelInt(size, "negative size: "))
            }
            return pa.e_2.u(arrayOf<Any?>(desc, index, size), "%s (%s) must not be greater than size (%s)")
        }

        /** Indices of the pinned items outside the beyond-bounds range, followed by that range's indices. */
        @JvmStatic
        fun itemIndicesToCompose(itemProvider: v.w_2, pinnedItems: v.e0, beyondBoundsInfo: o1.i_2): List<*> {
            val intervals = beyondBoundsInfo.a
            // With intervals.m() false and no pinned items, the result is e9.v_2.h rather than a
            // new list.
            if (!intervals.m() && pinnedItems.h.isEmpty()) {
                return emptyList()
            }
            val result = ArrayList<Int>()
            val hasIntervals = intervals.m()
            val range: IntProgression
            // The range runs from the smallest .a among the intervals to the largest .b, capped at
            // itemProvider.b() - 1; with intervals (3, 5) and (4, 8) and itemProvider.b() of 7,
            // the range is 3 to 6.
            if (hasIntervals) {
                val emptyRange = IntRange.EMPTY
                if (intervals.l()) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                val starts = intervals.h
                var minIndex = (starts[0] as v.l_2).a
                val startCount = intervals.j
                if (startCount > 0) {
                    var i = 0
                    do {
                        val start = (starts[i] as v.l_2).a
                        if (start < minIndex) {
                            minIndex = start
                        }
                    } while (++i < startCount)
                }
                // A negative smallest start throws IllegalArgumentException instead of producing a
                // range that begins below 0.
                if (minIndex < 0) {
                    throw IllegalArgumentException("negative minIndex")
                }
                if (intervals.l()) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                val ends = intervals.h
                var maxIndex = (ends[0] as v.l_2).b
                val endCount = intervals.j
                if (endCount > 0) {
                    var i = 0
                    do {
                        val end = (ends[i] as v.l_2).b
                        if (end > maxIndex) {
                            maxIndex = end
                        }
                    } while (++i < endCount)
                }
                // If the cap falls below minIndex, the range's h exceeds its i and the trailing
                // loop adds nothing.
                val last = Math.min(maxIndex, itemProvider.b() - 1)
                range = IntRange(minIndex, last)
            } else {
                range = IntRange.EMPTY
            }
            // Pinned items come first, in their order, but only when the index from pc.m_2.h lies
            // in [0, itemProvider.b()) and outside range.h to range.i, so no index appears in both
            // passes. With range 3 to 6, a pinned item at 1 gives [1, 3, 4, 5, 6], while one at 4
            // is left to the range pass.
            val size = pinnedItems.h.size
            for (i in 0 until size) {
                val item = pinnedItems.get(i) as v.d0
                val key = item.a
                val index = pc.m_2.h(item.c.d(), key, itemProvider)
                val first = range.h
                if ((index > range.i || first > index) && index >= 0 && index < itemProvider.b()) {
                    result.add(index)
                }
            }
            var index = range.h
            val last = range.i
            if (index <= last) {
                while (true) {
                    result.add(index)
                    if (index == last) {
                        return result
                    }
                    index++
                }
            }
            return result
        }

        /**
         * This and the other checkArgument variants throw IllegalArgumentException only when
         * expression is false. The argument array and the pa.e_2.u message are built only on that
         * path.
         */
        @JvmStatic
        fun checkArgumentInts(first: Int, second: Int, template: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(pa.e_2.u(arrayOf<Any?>(first, second), template))
            }
        }

        @JvmStatic
        fun checkArgumentInt(value: Int, template: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(pa.e_2.u(arrayOf<Any?>(value), template))
            }
        }

        @JvmStatic
        fun checkArgumentLongs(first: Long, second: Long, template: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(pa.e_2.u(arrayOf<Any?>(first, second), template))
            }
        }

        /**
         * message.toString() on a null message gives the text "null", so the exception always
         * carries a non-null message.
         */
        @JvmStatic
        fun checkArgumentMessage(message: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(message.toString())
            }
        }

        /**
         * Throws IllegalArgumentException with no message when expression is false.
         */
        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkArgumentLong(expression: Boolean, template: String?, value: Long) {
            if (!expression) {
                throw IllegalArgumentException(pa.e_2.u(arrayOf<Any?>(value), template))
            }
        }

        @JvmStatic
        fun checkArgumentObject(expression: Boolean, template: String?, value: Any?) {
            if (!expression) {
                throw IllegalArgumentException(pa.e_2.u(arrayOf<Any?>(value), template))
            }
        }

        /**
         * second is typed Comparable<*>?, so only comparable values can fill the second
         * placeholder.
         */
        @JvmStatic
        fun checkArgumentObjects(expression: Boolean, template: String?, first: Any?, second: Comparable<*>?) {
            if (!expression) {
                throw IllegalArgumentException(pa.e_2.u(arrayOf<Any?>(first, second), template))
            }
        }

        /**
         * Valid element indexes are 0 until size, so size itself is rejected. With size 3, index 3
         * throws IndexOutOfBoundsException with the "less than size" template, and index -1 throws
         * with the "not negative" one.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            // A negative size is noticed only when index is not negative: index -1 with size -2
            // gets the "not negative" template, while index 0 with size -2 throws
            // IllegalArgumentException.
            if (index >= 0) {
                if (size < 0) {
                    val sizeMessage = hashing.HashUtil.labelInt(size, "negative size: ")
                    throw IllegalArgumentException(sizeMessage)
                }
                message = pa.e_2.u(arrayOf<Any?>("index", index, size), "%s (%s) must be less than size (%s)")
            } else {
                message = pa.e_2.u(arrayOf<Any?>("index", index), "%s (%s) must not be negative")
            }
            throw IndexOutOfBoundsException(message)
        }

        /**
         * Objects.requireNonNull throws NullPointerException with no message when value is null.
         */
        @JvmStatic
        fun checkNotNullValue(value: h4.r0_2?) {
            Objects.requireNonNull(value)
        }

        @JvmStatic
        fun checkNotNullWithMessage(value: Any?, message: String?) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Position indexes may equal size, unlike element indexes: with size 3, index 3 passes and
         * index 4 throws.
         */
        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(badPositionIndexMessage(index, size, "index"))
            }
        }

        @JvmStatic
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            // The message blames the first bad bound: an out-of-range start comes first, then an
            // out-of-range end, and end < start is reported only when both lie within 0 to size.
            // With size 5, start 4 and end 2 fill the "less than start index" template with 2 and
            // 4; start 6 with end 7 blames start.
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start >= 0 && start <= size) {
                        if (end >= 0 && end <= size) {
                            pa.e_2.u(arrayOf<Any?>(end, start), "end index (%s) must not be less than start index (%s)")
                        } else {
                            badPositionIndexMessage(end, size, "end index")
                        }
                    } else {
                        badPositionIndexMessage(start, size, "start index")
                    }
                )
            }
        }

        /**
         * Accepts radixes 2 through 36; 1 or 37 throws IllegalArgumentException whose message ends
         * with the string form of w9.d_2(2, 36, 1).
         */
        @JvmStatic
        fun checkRadix(radix: Int) {
            if (2 > radix || radix >= 37) {
                throw IllegalArgumentException(
                    text.FormatUtil.startBuilder(radix.toLong(), "radix ", " was not in valid range ").append(IntRange(2, 36)).toString()
                )
            }
        }

        /**
         * message.toString() turns a null message into "null" here as well.
         */
        @JvmStatic
        fun checkStateMessage(message: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalStateException(message.toString())
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean) {
            if (!expression) {
                throw IllegalStateException()
            }
        }

        /** Shrinks [region] to the longest prefix whose uncovered pieces fit into [budget] bytes. */
        @JvmStatic
        fun trimRegionToBudget(layout: FileLayout, region: PieceRange, isAvailable: y.c1_2, budget: Long): PieceRange? {
            // last starts one below first, so an empty region, or a first piece that alone exceeds
            // budget, gives null.
            val first = region.first
            var last = first - 1
            val end = region.last
            if (first <= end) {
                var previous = last
                var total = 0L
                last = first
                while (true) {
                    // Pieces for which isAvailable returns true add 0, so only missing bytes count
                    // against budget, and the file's partial last piece counts only its in-file
                    // bytes through pieceSize.
                    total += if (isAvailable.invoke(last) as Boolean) 0L else pieceSize(layout, last)
                    if (total <= budget) {
                        if (last != end) {
                            previous = last
                            last++
                            continue
                        }
                        break
                    }
                    // The piece that pushed total past budget is dropped, and the range ends at
                    // the piece before it. With budget 10, pieces of 4 bytes and none available,
                    // region 3 to 6 reaches 4, 8, then 12 at piece 5, so the result is 3 to 4.
                    last = previous
                    break
                }
            }
            if (last < first) {
                return null
            }
            return PieceRange(first, last)
        }

        /**
         * Closes closeable at the end of a block that may have failed with cause; a null closeable
         * does nothing.
         */
        @JvmStatic
        fun closeFinally(closeable: AutoCloseable?, cause: Throwable?) {
            if (closeable != null) {
                // With a cause, closing goes through o1.l_2.l; a failure there is passed to
                // a.a_2.r together with cause and is not rethrown, so the method returns normally.
                if (cause != null) {
                    try {
                        closeable.close()
                        return
                    } catch (e: Throwable) {
                        a.a_2.r(cause, e)
                        return
                    }
                }
                // Without a cause, close() runs directly and anything it throws reaches the
                // caller.
                if (closeable is AutoCloseable) {
                    closeable.close()
                } else if (closeable is ExecutorService) {
                    val service: ExecutorService = closeable
                    if (service !== ForkJoinPool.commonPool()) {
                        // The executor is shut down and then awaited in one-day steps until it
                        // terminates. The first interrupt escalates to shutdownNow and later ones
                        // are ignored; once waiting ends, the interrupt flag is set again on the
                        // current thread. The common ForkJoinPool is never shut down.
                        var terminated = service.isTerminated
                        if (!terminated) {
                            service.shutdown()
                            var interrupted = false
                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, TimeUnit.DAYS)
                                } catch (e: InterruptedException) {
                                    if (!interrupted) {
                                        service.shutdownNow()
                                        interrupted = true
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt()
                            }
                        }
                    }
                } else if (closeable is TypedArray) {
                    closeable.recycle()
                } else if (closeable is MediaMetadataRetriever) {
                    closeable.release()
                } else {
                    // Any other type reaching this point throws IllegalArgumentException.
                    if (closeable !is MediaDrm) {
                        throw IllegalArgumentException()
                    }
                    closeable.release()
                }
            }
        }

        /** Collects [flow] into a state while the current lifecycle is at least started. */
        @JvmStatic
        fun collectAsLifecycleState(flow: kotlinx.coroutines.flow.StateFlow<*>, composer: j0.p_2): j0.z0_2 {
            // keys holds flow, lifecycle, the STARTED state and h9.i_2.h in a fixed order. A copy
            // is passed with the effect at the end, and composer.K() is read in the same order on
            // every call: producer, state, effect.
            val keys = arrayOfNulls<Any>(4)
            keys[0] = flow
            val owner = composer.k(w3.e_2.a) as androidx.lifecycle.u_2
            val initial = flow.value
            val lifecycle = owner.f()
            keys[1] = lifecycle
            val minState = androidx.lifecycle.o_2.STARTED
            keys[2] = minState
            val context = kotlin.coroutines.EmptyCoroutineContext
            keys[3] = context
            // The producer block from a0.f_2 is rebuilt and handed to composer.e0 when composer.h
            // or composer.f reports a change for any key, or when composer.K() returns j0.l_2.a.
            val invalid = composer.h(lifecycle) or composer.f(minState) or composer.h(context) or composer.h(flow)
            var cachedProducer = composer.K()
            val empty = j0.l_2.a
            if (invalid || cachedProducer === empty) {
                val block = a0.f_2(lifecycle, minState, context, flow, null, 20)
                composer.e0(block)
                cachedProducer = block
            }
            val producer = cachedProducer as Function2<*, *, *>
            var cachedState = composer.K()
            // The state is created once, from the flow.value read in that call, with j0.d_2.N and
            // j0.t0_2.m; later calls reuse it even when keys change.
            if (cachedState === empty) {
                cachedState = j0.d_2.N(initial, j0.t0_2.m)
                composer.e0(cachedState)
            }
            val state = cachedState as j0.z0_2
            val keysCopy = Arrays.copyOf(keys, 4)
            val producerChanged = composer.h(producer)
            var effect = composer.K()
            // The effect j0.j2_2 pairing producer and state is rebuilt only when
            // composer.h(producer) reports a change or no effect has been stored.
            if (producerChanged || effect === empty) {
                effect = j0.j2_2(producer, state, null, 2)
                composer.e0(effect)
            }
            j0.d_2.h(keysCopy, effect as Function2<*, *, *>, composer)
            return state
        }

        @JvmStatic
        fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            // Exact equality returns true at once; without ignoreCase nothing else is tried.
            if (first == second) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            val upperFirst = Character.toUpperCase(first)
            val upperSecond = Character.toUpperCase(second)
            // Uppercasing maps 'a' and 'A' to the same char, and the extra lowercase comparison
            // catches letters whose uppercase forms differ but whose lowercase forms agree.
            return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
        }
    }
}
