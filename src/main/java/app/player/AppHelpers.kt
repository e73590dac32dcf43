/*
 * Gathers static helpers behind an abstract font-loading base: typeface picking and loading,
 * lazily cached vector icons, text layout constraint packing, serializer and stream wrappers, HEIF
 * sniffing, bitmap decoding with EXIF rotation, Compose rows, dialogs, bring-into-view wrappers, a
 * navigation host, and adding a torrent to a libtorrent session. Only two kinds of state are kept
 * between calls: the companion's icon fields and the navigator name map. The composables keep
 * their state in composer slots, read with composer.K() and written with composer.e0(). addTorrent
 * checks segment files, the manifest and resume data before it calls the session, and throws
 * TorrentPlacementUnconfirmedException at the first check that fails.
 */
@file:Suppress("UNCHECKED_CAST")

package app.player

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Typeface
import android.os.Build
import android.view.View
import filters.FilterCollection
import app.anime.FilterKind
import filters.FilterOptions
import filters.FilterSection
import handlers.EntryFormatter
import handlers.FocusChangeHandler
import handlers.FocusRequestEffect
import handlers.FocusStateSetter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.util.BitSet
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Provider
import kotlinx.serialization.KSerializer
import org.tordelor.torrent.libtorrent.PieceSelection
import org.tordelor.torrent.libtorrent.SegmentAddPlacement
import org.tordelor.torrent.libtorrent.TorrentAdder
import org.tordelor.torrent.libtorrent.TorrentPlacementUnconfirmedException
import org.tordelor.torrent.libtorrent.TorrentState2
import org.tordelor.torrent.libtorrent.TrackerSnapshot
import org.tordelor.tv.R
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.bitfield
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.libtorrent
import segments.FileSpan
import segments.ManifestCorrupt
import segments.ManifestMatch
import segments.ManifestMismatch
import segments.ManifestUnknownVersion
import segments.RecoveryFailed
import segments.RecoveryFresh
import segments.RecoveryResumed
import app.storage2.SegmentManifest
import segments.SegmentStore
import session.TorrentAddRequest
import state.LoadResult
import storage.StorageMode
import storage.StreamFailure
import theme.AppColors

/**
 * Subclasses supply select, createFromResourceEntry and createFromFonts. findBestFont and
 * createFromResourcesFontFile are shared, and createFromFontInfoWithFallback works only where a
 * subclass overrides it. Every helper in the companion is static, so none of it needs an instance.
 */
public abstract class AppHelpers {

    public constructor() {
        ConcurrentHashMap<Long, Any>()
    }

    public constructor(kind: Int)

    // Picks the font closest to regular weight (400), preferring upright styles.
    public open fun findBestFont(fonts: Array<d3.i_2>): d3.i_2? {
        // The score is twice the distance from weight 400, plus 1 when font.d is true. For
        // example, a weight 500 font without d scores 200, while a weight 400 font with d scores 1
        // and wins. Because the test is strictly greater-than, the earliest of equal scores is
        // kept. An empty array returns null.
        var best: d3.i_2? = null
        var bestScore = Int.MAX_VALUE
        for (font in fonts) {
            val weightDistance = Math.abs(font.c - 400) * 2
            val score = (if (font.d) 1 else 0) + weightDistance
            if (best == null || bestScore > score) {
                best = font
                bestScore = score
            }
        }
        return best
    }

    public abstract fun select(query: String, items: List<*>): List<*>

    public abstract fun createFromResourceEntry(context: Context, entry: z2.e_2, resources: Resources): Typeface?

    public abstract fun createFromFonts(context: Context, fonts: Array<d3.i_2>): Typeface?

    public open fun createFromFontInfoWithFallback(context: Context, fonts: List<*>): Typeface? {
        // The base version always throws, so only subclasses that override it may be reached on
        // API 29 and above.
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    /**
     * Loads a font through a temporary file from m1.d_2.Q. It returns null when no file is given,
     * when m1.d_2.p returns false for the resource id, or when a RuntimeException escapes while
     * loading. The finally block deletes the temporary file on every path, including after
     * Typeface.createFromFile has succeeded.
     */
    public open fun createFromResourcesFontFile(context: Context, resources: Resources, id: Int, path: String?): Typeface? {
        val file = m1.d_2.Q(context) ?: return null
        try {
            if (!m1.d_2.p(file, resources, id)) {
                return null
            }
            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            file.delete()
        }
    }

    /**
     * Apart from the icon fields below, every member here is stateless. The icon fields are public
     * and mutable, so any caller may reset them.
     */
    public companion object {
        /**
         * Cache for getChecked. It starts null, and setting it back to null makes the next call
         * build the icon again.
         */
        @JvmField
        public var checkIcon: i1.f_2? = null

        @JvmField
        public var errorIcon: i1.f_2? = null

        /**
         * Cache for getTv, filled on that method's first call.
         */
        @JvmField
        public var tvIcon: i1.f_2? = null

        @JvmField
        public var otherIcon: i1.f_2? = null

        public const val DEFAULT_MODE: Int = 0

        public const val DEFAULT_FLAGS: Int = 0

        public const val DEFAULT_LIMIT: Int = 0

        /**
         * Returns a packed constraint value built from the incoming constraints, the soft-wrap
         * flag, the overflow mode and the text's max intrinsic width. Every dimension stays
         * bounded to 262142 unless it is Int.MAX_VALUE, which stands for unbounded.
         */
        @JvmStatic
        public fun textLayoutConstraints(constraints: Long, softWrap: Boolean, overflow: Int, maxIntrinsicWidth: Float): Long {
            val unbounded = Int.MAX_VALUE
            var maxWidth: Int
            // Width stays unbounded when soft wrap is off and overflow is not 2, or when p2.a_2.d
            // reports false for the constraints. Otherwise the width starts at
            // p2.a_2.h(constraints).
            if (!softWrap && overflow != 2 || !p2.a_2.d(constraints)) {
                maxWidth = Int.MAX_VALUE
            } else {
                maxWidth = p2.a_2.h(constraints)
            }
            // The intrinsic width is consulted only when p2.a_2.j(constraints) differs from the
            // chosen width. It is passed through y.n0_2.n and then handed to p7.d_2.s along with
            // both bounds.
            if (p2.a_2.j(constraints) != maxWidth) {
                maxWidth = p7.d_2.s(y.n0_2.n(maxIntrinsicWidth), p2.a_2.j(constraints), maxWidth)
            }
            val maxHeight = p2.a_2.g(constraints)
            // This always evaluates to 0, so the packed minimum width is 0 and the packed minimum
            // height is at most 0.
            val minWidth = Math.min(0, 262142)
            val cappedWidth: Int
            // Int.MAX_VALUE passes through as the unbounded marker, and any bounded width is
            // capped at 262142. For example, 300000 becomes 262142 while 1080 stays 1080.
            if (maxWidth == Int.MAX_VALUE) {
                cappedWidth = Int.MAX_VALUE
            } else {
                cappedWidth = Math.min(maxWidth, 262142)
            }
            // The height limit is ab.d_2.n of the capped width, or of 0 when width is unbounded. A
            // bounded incoming max height can only lower it further, and an unbounded one leaves
            // the max height at Int.MAX_VALUE.
            val heightLimit = ab.d_2.n(if (cappedWidth == Int.MAX_VALUE) minWidth else cappedWidth)
            val cappedHeight = if (maxHeight != Int.MAX_VALUE) Math.min(heightLimit, maxHeight) else unbounded
            // The arguments go to ab.d_2.b in this order: min width, max width, min height, max
            // height.
            return ab.d_2.b(minWidth, cappedWidth, Math.min(heightLimit, 0), cappedHeight)
        }

        /**
         * The first call builds the icon and stores it in checkIcon, and later calls return that
         * same instance. ChoiceRow calls this on every composition where a row is selected, so the
         * cache keeps it from rebuilding the path each time.
         */
        @JvmStatic
        public fun getChecked(): i1.f_2 {
            val cached = checkIcon
            if (cached != null) {
                return cached
            }
            val builder = i1.e_2("Filled.Check", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fill = c1.q0_2(c1.v_2.b)
            // Path nodes in drawing order, ending with the i1.k_2.c entry. The capacity of 32 only
            // presizes the list.
            val nodes = ArrayList<Any>(32)
            nodes.add(i1.o_2(9.0f, 16.17f))
            nodes.add(i1.n_2(4.83f, 12.0f))
            nodes.add(i1.v_2(-1.42f, 1.41f))
            nodes.add(i1.n_2(9.0f, 19.0f))
            nodes.add(i1.n_2(21.0f, 7.0f))
            nodes.add(i1.v_2(-1.41f, -1.41f))
            nodes.add(i1.k_2.c)
            i1.e_2.a(builder, nodes, fill)
            val icon = builder.b()
            // Storing the icon before returning is what lets later calls skip the build.
            checkIcon = icon
            return icon
        }

        /**
         * Resolves a navigator class to its name. l6.v0_2.b is a map shared by every call and
         * keyed by class, so reflection reads the annotation only the first time a class is seen.
         */
        @JvmStatic
        public fun navigatorName(navigatorClass: Class<*>): String {
            val names = l6.v0_2.b
            var name = names.get(navigatorClass) as String?
            if (name == null) {
                val annotation = navigatorClass.getAnnotation(l6.t0_2::class.java)
                name = annotation?.value
                // A missing annotation or an empty value throws IllegalArgumentException, and the
                // message includes the class's simple name. Nothing is cached in that case, so
                // every later call fails the same way.
                require(!name.isNullOrEmpty()) { "No @Navigator.Name annotation found for ".plus(navigatorClass.simpleName) }
                names.put(navigatorClass, name)
            }
            return name
        }

        /**
         * Returns the same serializer when its descriptor already allows null. Repeated calls
         * therefore never stack a second qa.t0_2 wrapper.
         */
        @JvmStatic
        public fun KSerializer<*>.nullable(): KSerializer<*> {
            if (descriptor.isNullable) {
                return this
            }
            return qa.t0_2(this)
        }

        /**
         * Keeps one holder per view under the pooling_container_listener_holder_tag view tag and
         * creates it on first request. releasePoolingContainers reads the listener list inside it.
         */
        @JvmStatic
        public fun poolingContainerListeners(view: View): j3.a_2 {
            var holder = view.getTag(R.id.pooling_container_listener_holder_tag) as j3.a_2?
            if (holder == null) {
                holder = j3.a_2()
                view.setTag(R.id.pooling_container_listener_holder_tag, holder)
            }
            return holder
        }

        // Mantissa bits of the value, with the implicit leading bit for normal numbers.
        @JvmStatic
        public fun significand(value: Double): Long {
            // isFinite(value) goes to p9.a_2.j together with the message. NaN and both infinities
            // give false there, because Math.getExponent reports 1024 for them.
            p9.a_2.j("not a normal value", isFinite(value))
            val exponent = Math.getExponent(value)
            // Masking keeps the low 52 stored fraction bits and drops the sign and exponent. For
            // example, 1.5 has fraction 0x8000000000000, and adding the implicit bit gives
            // 0x18000000000000.
            val bits = java.lang.Double.doubleToRawLongBits(value) and 0xfffffffffffffL
            // Math.getExponent returns -1023 for zero and subnormal values, which have no implicit
            // bit. Their fraction is shifted left one place instead, so zero yields 0.
            if (exponent == -1023) {
                return bits shl 1
            }
            return bits or 0x10000000000000L
        }

        @JvmStatic
        public fun directionAt(layout: d2.d0, offset: Int): o2.f_2 {
            val input = layout.a
            // With empty text, every offset goes straight to layout.i.
            if (input.a.h.length != 0) {
                val line = layout.e(offset)
                // layout.a is used when layout.e puts the offset on the same line as the character
                // before it or after it. If neither neighbour shares its line, for example a
                // one-character line or a line edge at the end of the text, the offset falls
                // through to layout.i.
                if (offset != 0 && line == layout.e(offset - 1) || offset != input.a.h.length && line == layout.e(offset + 1)) {
                    return layout.a(offset)
                }
            }
            return layout.i(offset)
        }

        @JvmStatic
        public fun getTv(): i1.f_2 {
            val cached = tvIcon
            if (cached != null) {
                return cached
            }
            // This follows the same lazy pattern as getChecked, with tvIcon as the cache. The path
            // has two subpaths, each ended by path.m(). Only path.h, the node list built by the
            // calls above, reaches the builder.
            val builder = i1.e_2("Filled.Tv", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fill = c1.q0_2(c1.v_2.b)
            val path = i1.g_2(0)
            path.y(21.0f, 3.0f)
            path.w(3.0f, 3.0f)
            path.q(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            path.G(12.0f)
            path.q(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.v(5.0f)
            path.G(2.0f)
            path.v(8.0f)
            path.G(-2.0f)
            path.v(5.0f)
            path.q(1.1f, 0.0f, 1.99f, -0.9f, 1.99f, -2.0f)
            path.w(23.0f, 5.0f)
            path.q(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
            path.m()
            path.y(21.0f, 17.0f)
            path.w(3.0f, 17.0f)
            path.w(3.0f, 5.0f)
            path.v(18.0f)
            path.G(12.0f)
            path.m()
            i1.e_2.a(builder, path.h, fill)
            val icon = builder.b()
            tvIcon = icon
            return icon
        }

        /**
         * Both conditions are needed. The AssertionError must have a non-null cause, and its
         * message must pass z9.l_2.M against the text getsockname failed. A null message never
         * matches.
         */
        @JvmStatic
        public fun isAndroidGetsocknameError(error: AssertionError): Boolean {
            if (error.cause != null) {
                val message = error.message
                if (if (message != null) message.contains("getsockname failed", false) else false) {
                    return true
                }
            }
            return false
        }

        /**
         * Math.getExponent gives 1024 for NaN and both infinities and at most 1023 for every other
         * double, so exactly those three kinds return false.
         */
        @JvmStatic
        public fun isFinite(value: Double): Boolean {
            return Math.getExponent(value) <= 1023
        }

        /**
         * Scans the throwables from ab.d_2.p(error) in the order they come and returns the first
         * StreamFailure. It returns null when none is found, including when the sequence is empty.
         */
        @JvmStatic
        public fun findStreamFailure(error: a4.s0_2): StreamFailure? {
            val iterator = ab.d_2.p(error).iterator()
            var found: StreamFailure?
            do {
                val hasNext = iterator.hasNext()
                // found is reset on every pass, so the loop ends only on a match or when the
                // iterator runs out.
                found = null
                if (!hasNext) {
                    return found
                }
                val cause = iterator.next() as Throwable
                if (cause is StreamFailure) {
                    found = cause
                }
            } while (found == null)
            return found
        }

        /**
         * null means the data is still loading, while Empty maps to an empty list, so callers can
         * tell the two apart. Any LoadResult subtype other than these three throws
         * NoWhenBranchMatchedException. Success data is cast to List without checking its
         * elements.
         */
        @JvmStatic
        public fun LoadResult<*>.listOrNull(): List<*>? {
            if (this is LoadResult.Loading) {
                return null
            }
            if (this is LoadResult.Success) {
                return data as List<*>
            }
            if (this !is LoadResult.Empty) {
                throw NoWhenBranchMatchedException()
            }
            return emptyList<Any>()
        }

        /**
         * Builds one gb.h0_2 from the socket and uses it twice. First the output stream is wrapped
         * in a gb.c_2 with argument 1, then that sink is wrapped again with the same timeout
         * object and argument 0. Obtaining the output stream can throw IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        public fun socketSink(socket: Socket): gb.c_2 {
            val timeout = gb.h0_2(socket)
            val outputStream = socket.getOutputStream()
            val sink = gb.c_2(outputStream, 1, timeout)
            return gb.c_2(timeout, 0, sink)
        }

        // Walks top-level boxes: the first must be 'ftyp' with brand 'heic';
        // when asked, keeps scanning for the motion photo box.
        @JvmStatic
        public fun sniffHeif(input: a5.m_2, findMotionPhoto: Boolean): Boolean {
            // Sixteen bytes hold the 8-byte box header plus an optional 64-bit size.
            val scratch = d4.x_2(16)
            var atFileStart = true
            while (true) {
                // scratch.J(8) runs before each header read, and the 8 bytes go into scratch.a_3
                // from offset 0. A false return from input.m means input ran out, and the scan
                // answers false.
                scratch.J(8)
                if (!input.m(scratch.a_3, 0, 8, true)) {
                    return false
                }
                // The header is read as a 32-bit size first and then a 4-byte type, through
                // scratch.B() and scratch.m().
                var boxSize = scratch.B()
                val boxType = scratch.m()
                val headerSize: Int
                // A size of 1 means the real size follows as 64 bits, which makes the header 16
                // bytes and needs a second read into bytes 8 to 15.
                if (boxSize == 1L) {
                    if (!input.m(scratch.a_3, 8, 8, true)) {
                        return false
                    }
                    boxSize = scratch.F()
                    headerSize = 16
                } else {
                    headerSize = 8
                }
                val header = headerSize.toLong()
                // Rejects a box smaller than its own header, and size 0 is caught here too. For
                // example, size 24 with an 8-byte header leaves a 16-byte body.
                if (boxSize < header) {
                    return false
                }
                var bodySize = (boxSize - header).toInt()
                if (atFileStart) {
                    // The first box must have the expected type and at least 8 body bytes, enough
                    // for the 4-byte brand read next into the reset scratch buffer.
                    if (boxType != 1718909296 || bodySize < 8) {
                        return false
                    }
                    scratch.J(4)
                    input.m(scratch.a_3, 0, 4, false)
                    if (scratch.m() != 1751476579) {
                        return false
                    }
                    // Without findMotionPhoto, a first box that matches is enough to return true.
                    // With it, the rest of the first box is skipped and later boxes are checked.
                    // The skip is the body minus the 4 brand bytes already read, for example 16 -
                    // 4 = 12.
                    if (findMotionPhoto) {
                        bodySize -= 4
                        input.c(bodySize, false)
                        atFileStart = false
                        continue
                    }
                } else if (boxType != 1836086884) {
                    if (bodySize != 0) {
                        input.c(bodySize, false)
                    }
                    continue
                }
                return true
            }
        }

        /**
         * Each call pairs the stream with a fresh gb.k0_2.
         */
        @JvmStatic
        public fun InputStream.streamSource(): gb.d_2 {
            return gb.d_2(this, gb.k0_2())
        }

        /**
         * Mirrors socketSink. One gb.h0_2 wraps the socket's input stream in a gb.d_2, and that
         * source is wrapped again with the same timeout object.
         */
        @JvmStatic
        @Throws(IOException::class)
        public fun socketSource(socket: Socket): gb.d_2 {
            val timeout = gb.h0_2(socket)
            val inputStream = socket.getInputStream()
            val source = gb.d_2(inputStream, timeout)
            return gb.d_2(timeout, source)
        }

        /**
         * Always throws and never returns normally.
         */
        @JvmStatic
        public fun throwIllegalArgument(message: String) {
            throw IllegalArgumentException(message)
        }

        /**
         * A focusable row showing a title, an optional subtitle and a selected state. Its
         * background and text colours depend on focus first and on selection second.
         */
        @JvmStatic
        public fun OptionRow(
            title: String,
            subtitle: String?,
            selected: Boolean,
            showSubtitle: Boolean,
            onFocused: () -> Unit,
            onClick: () -> Unit,
            modifier: v0.o_2,
            composer: j0.p_2,
            changed: Int
        ) {
            composer.W(1053821505)
            // Each argument gets its own 3-bit group in dirty. A true check sets the upper flag
            // (4, 32, 256 and so on, shifted by 3 per argument) and a false check sets the lower
            // flag (2, 16, 128 and so on). Strings and the modifier are tested with composer.f,
            // booleans with composer.g and lambdas with composer.h.
            val dirty = changed or (if (composer.f(title)) 4 else 2) or (if (composer.f(subtitle)) 32 else 16) or
                (if (composer.g(selected)) 256 else 128) or (if (composer.g(showSubtitle)) 2048 else 1024) or
                (if (composer.h(onFocused)) 16384 else 8192) or (if (composer.h(onClick)) 131072 else 65536) or
                (if (composer.f(modifier)) 1048576 else 524288)
            // 0x92493 keeps bit 0 and the lower-flag bit of all seven groups, and 599186 is
            // 0x92492. The test therefore passes only when bit 0 is clear and every group's lower
            // flag is set, and only then, if composer.B() is also true, does the body go to
            // composer.O().
            if ((dirty and 0x92493) == 599186 && composer.B()) {
                composer.O()
            } else {
                composer.U(1620005660)
                // The focus flag lives in a slot that is created once, when composer.K() returns
                // the j0.l_2.a marker, and kept across runs. It starts false.
                var focusedSlot = composer.K()
                val empty = j0.l_2.a
                if (focusedSlot === empty) {
                    focusedSlot = j0.d_2.N(false, j0.t0_2.m)
                    composer.e0(focusedSlot)
                }
                val focused = focusedSlot as j0.z0_2
                composer.p(false)
                // Focus wins over selection. A focused row gets the full accent colour, a selected
                // but unfocused row gets the accent at 0.15 alpha, and any other row gets
                // c1.v_2.g.
                val background = if (focused.value as Boolean) AppColors.accent else if (selected) c1.v_2.b(AppColors.accent, 0.15f) else c1.v_2.g
                // Focused and selected rows both use c1.v_2.d for text, and only plain rows use
                // AppColors.textSecondary.
                val textColor = if (focused.value as Boolean) c1.v_2.d else if (selected) c1.v_2.d else AppColors.textSecondary
                val backgroundModifier = androidx.compose.foundation.a_2.b(
                    pc.w0_2.g(androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), x.f_2.a(8)), background, c1.q.a
                )
                composer.U(1620022176)
                // The focus handler is rebuilt only when the onFocused group equals 16384, the
                // upper flag at shift 12. A new onFocused that compares equal keeps the old
                // FocusChangeHandler.
                val focusChanged = (dirty and 0xe000) == 16384
                var focusSlot = composer.K()
                if (focusChanged || focusSlot === empty) {
                    focusSlot = FocusChangeHandler(onFocused, 2, focused)
                    composer.e0(focusSlot)
                }
                val onFocusChanged = focusSlot as (Any?) -> Unit
                composer.p(false)
                // The focus-change handler is attached to the background modifier before the click
                // handling, and the padding arguments 12 and 10 go on last.
                val rowModifier = androidx.compose.foundation.layout.a_2.g(
                    androidx.compose.foundation.a_2.e(7, null, onClick, androidx.compose.ui.focus.a_2.d(backgroundModifier, onFocusChanged), false),
                    12, 10
                )
                val measurePolicy = s.s_2.a(s.i_2.c, v0.b_2.s, composer, 0)
                val compoundKey = composer.P
                val locals = composer.m()
                val materialized = v0.a_2.c(composer, rowModifier)
                val constructor = u1.g_2.b
                composer.Y()
                if (composer.O) {
                    composer.l(constructor)
                } else {
                    composer.h0()
                }
                // measurePolicy, locals and the materialized modifier are passed to the u1.g_2
                // setters f, e and d. The compound key is written through u1.g_2.g only when
                // composer.O is set or the slot no longer equals composer.P.
                j0.d_2.W(composer, measurePolicy, u1.g_2.f)
                j0.d_2.W(composer, locals, u1.g_2.e)
                val setCompositeKey = u1.g_2.g
                if (composer.O || composer.K() != compoundKey) {
                    hashing.HashUtil.applyCompositeKeyHash(compoundKey, composer, compoundKey, setCompositeKey)
                }
                j0.d_2.W(composer, materialized, u1.g_2.d)
                // The title uses the heavier i2.j_2.k weight when the row is selected or focused,
                // and i2.j_2.j_3 otherwise. Its 14 size matches ChoiceRow.
                a7.h1_2.b(
                    title, null, textColor, pc.j0_2.C(14),
                    if (!selected && !(focused.value as Boolean)) i2.j_2.j_3 else i2.j_2.k, null, 0L, null, 0L, 0,
                    false, 0, 0, null, null, composer, (dirty and 0xe) or 0xc00, 0, 131026
                )
                composer.U(739357964)
                // The subtitle is drawn only when showSubtitle is true and subtitle is non-null.
                // It is size 11, c1.v_2.d at 0.7 alpha while focused, and accent otherwise.
                if (showSubtitle && subtitle != null) {
                    val subtitleSize = pc.j0_2.C(11)
                    a7.h1_2.b(
                        subtitle, null, if (focused.value as Boolean) c1.v_2.b(c1.v_2.d, 0.7f) else AppColors.accent, subtitleSize,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, (0xe and (dirty shr 3)) or 0xc00, 0, 131058
                    )
                }
                composer.p(false)
                composer.p(true)
            }
            // Whether or not the body ran, a restart holding the original arguments and the
            // unmodified changed value is stored in scope.d when composer.t() gives a scope.
            val scope = composer.t()
            if (scope != null) {
                scope.d = OptionRowRestart(title, subtitle, selected, showSubtitle, onFocused, onClick, modifier, changed)
            }
        }

        /**
         * A single-line option with a check icon when selected. Its focus flag is local, and
         * unlike OptionRow no focus callback is passed in.
         */
        @JvmStatic
        public fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit, modifier: v0.o_2, composer: j0.p_2, changed: Int) {
            composer.W(-1620248105)
            // The label is tested only when changed leaves its group at 0. The modifier group is
            // fixed at 0xc00, so it never blocks skipping. Mask 0x493 against 1170 requires bit 0
            // clear and the lower flag set for label, selected, onClick and modifier.
            val dirty = (if ((changed and 6) == 0) changed or (if (composer.f(label)) 4 else 2) else changed) or
                (if (composer.g(selected)) 32 else 16) or (if (composer.h(onClick)) 256 else 128) or 0xc00
            val actualModifier: v0.o_2
            if ((dirty and 0x493) == 1170 && composer.B()) {
                composer.O()
                actualModifier = modifier
            } else {
                composer.U(-322121741)
                var focusedSlot = composer.K()
                val empty = j0.l_2.a
                if (focusedSlot === empty) {
                    focusedSlot = j0.d_2.N(false, j0.t0_2.m)
                    composer.e0(focusedSlot)
                }
                val focused = focusedSlot as j0.z0_2
                composer.p(false)
                // Focused rows use the full accent, selected rows use the accent at 0.2 alpha, and
                // others use c1.v_2.g. The content colour is accent only for a selected, unfocused
                // row.
                val background = if (focused.value as Boolean) AppColors.accent else if (selected) c1.v_2.b(AppColors.accent, 0.2f) else c1.v_2.g
                val contentColor = if (focused.value as Boolean) c1.v_2.d else if (selected) AppColors.accent else c1.v_2.d
                val base = v0.l_2.b
                val backgroundModifier = androidx.compose.foundation.a_2.b(
                    pc.w0_2.g(androidx.compose.foundation.layout.c_2.d(base, 1.0f), x.f_2.a(8)), background, c1.q.a
                )
                composer.U(-322105747)
                // The FocusStateSetter is created once and never rebuilt, because it only writes
                // into the focused slot that also lives for the row's lifetime.
                var focusSlot = composer.K()
                if (focusSlot === empty) {
                    focusSlot = FocusStateSetter(focused, 13)
                    composer.e0(focusSlot)
                }
                val onFocusChanged = focusSlot as (Any?) -> Unit
                composer.p(false)
                val rowModifier = androidx.compose.foundation.layout.a_2.g(
                    androidx.compose.foundation.a_2.e(7, null, onClick, androidx.compose.ui.focus.a_2.d(backgroundModifier, onFocusChanged), false),
                    12, 10
                )
                // This uses a different measure policy from OptionRow, s.v0_2.b with flag 54, so
                // the label and the check icon are laid out side by side.
                val measurePolicy = s.v0_2.b(s.i_2.e, v0.b_2.r, composer, 54)
                val compoundKey = composer.P
                val locals = composer.m()
                val materialized = v0.a_2.c(composer, rowModifier)
                val constructor = u1.g_2.b
                composer.Y()
                if (composer.O) {
                    composer.l(constructor)
                } else {
                    composer.h0()
                }
                j0.d_2.W(composer, measurePolicy, u1.g_2.f)
                j0.d_2.W(composer, locals, u1.g_2.e)
                val setCompositeKey = u1.g_2.g
                if (composer.O || composer.K() != compoundKey) {
                    hashing.HashUtil.applyCompositeKeyHash(compoundKey, composer, compoundKey, setCompositeKey)
                }
                j0.d_2.W(composer, materialized, u1.g_2.d)
                // The label weight follows selection only, not focus.
                a7.h1_2.b(
                    label, null, contentColor, pc.j0_2.C(14), if (selected) i2.j_2.k else i2.j_2.j_3, null, 0L, null, 0L, 0, false, 0, 0, null,
                    null, composer, (dirty and 0xe) or 0xc00, 0, 131026
                )
                composer.U(-2040186625)
                if (selected) {
                    // The check icon comes from getChecked, so it is built once per process. Its
                    // size is 18 and it takes the row's content colour.
                    g0.q.b(getChecked(), null, androidx.compose.foundation.layout.c_2.j(base, 18), contentColor, composer, 432, 0)
                }
                composer.p(false)
                composer.p(true)
                // The row is built on v0.l_2.b, and that same value is what the restart receives
                // when the body ran.
                actualModifier = base
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = ChoiceRowRestart(changed, label, onClick, actualModifier, selected)
            }
        }

        @JvmStatic
        public fun listSerializer(elementSerializer: KSerializer<*>): qa.c_2 {
            return qa.c_2(elementSerializer, 0)
        }

        @JvmStatic
        public fun mapSerializer(keySerializer: KSerializer<*>, valueSerializer: KSerializer<*>): qa.f0_2 {
            return qa.f0_2(keySerializer, valueSerializer)
        }

        /**
         * Builds the navigation graph from builder and hands it to GraphNavHost. The built graph
         * is cached in a slot and rebuilt when builder's group or startDestination's group reports
         * a change, or on the first run.
         */
        @JvmStatic
        public fun NavHost(
            navController: l6.g0_2,
            startDestination: String,
            modifier: v0.o_2,
            contentAlignment: v0.c_2,
            enterTransition: (Any?) -> Any?,
            exitTransition: (Any?) -> Any?,
            popEnterTransition: (Any?) -> Any?,
            popExitTransition: (Any?) -> Any?,
            builder: (l6.d0) -> Unit,
            composer: j0.p_2,
            changed: Int
        ) {
            composer.W(1840250294)
            // Only navController and startDestination are tested, and 0x30006d80 fixes the groups
            // of the other arguments. The builder gets its own dirty value because it sits past
            // the argument groups that fit in one Int.
            val dirty = changed or (if (composer.h(navController)) 4 else 2) or
                (if (composer.f(startDestination)) 32 else 16) or 0x30006d80
            val builderDirty: Int
            if (composer.h(builder)) {
                builderDirty = 4
            } else {
                builderDirty = 2
            }
            val actualModifier: v0.o_2
            val actualAlignment: v0.c_2
            if ((0x12492493 and dirty) == 306783378 && (builderDirty and 3) == 2 && composer.B()) {
                composer.O()
                actualModifier = modifier
                actualAlignment = contentAlignment
            } else {
                composer.Q()
                // When bit 0 of changed is set and composer.z() is false, the passed modifier and
                // alignment are kept. Otherwise they are replaced by v0.l_2.b and v0.b_2.h.
                if ((changed and 1) != 0 && !composer.z()) {
                    composer.O()
                    actualModifier = modifier
                    actualAlignment = contentAlignment
                } else {
                    actualAlignment = v0.b_2.h
                    actualModifier = v0.l_2.b
                }
                composer.q()
                val builderChanged = (builderDirty and 0xe) == 4 || (dirty and 0x70) == 32
                var graph = composer.K()
                if (builderChanged || graph === j0.l_2.a) {
                    val provider = navController.v
                    // The graph builder gets navController.v and startDestination, the builder
                    // lambda fills it, and graphBuilder.c() produces the graph stored in the slot.
                    val graphBuilder = l6.d0(provider, startDestination)
                    builder.invoke(graphBuilder)
                    graph = graphBuilder.c()
                    composer.e0(graph)
                }
                // The mask 0x1f8e forwards only the navController, modifier and alignment groups.
                // The other groups are fixed by 0x6db6000.
                GraphNavHost(
                    navController, graph as l6.c0_2, actualModifier, actualAlignment, enterTransition, exitTransition,
                    popEnterTransition, popExitTransition, composer, (dirty and 0x1f8e) or 0x6db6000
                )
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = m6.r_2(
                    navController, startDestination, actualModifier, actualAlignment, enterTransition, exitTransition,
                    popEnterTransition, popExitTransition, builder, changed
                )
            }
        }

        /**
         * Attaches graph to navController when it is a new graph object, or refreshes its nodes
         * otherwise, then composes the current entry with enter, exit and predictive-back
         * transitions and draws dialogs. The restart mode stored at the end is 0 normally, 1 when
         * no composable navigator exists and 2 when no dialog navigator exists.
         */
        @JvmStatic
        public fun GraphNavHost(
            navController: l6.g0_2,
            graph: l6.c0_2,
            modifier: v0.o_2,
            contentAlignment: v0.c_2,
            enterTransition: (Any?) -> Any?,
            exitTransition: (Any?) -> Any?,
            popEnterTransition: (Any?) -> Any?,
            popExitTransition: (Any?) -> Any?,
            composer: j0.p_2,
            changed: Int
        ) {
            composer.W(-1964664536)
            var dirty: Int
            // A group is computed only when its bits in changed are still 0. A caller that already
            // knows an argument's state passes those bits through untouched. The ninth group tests
            // null, so it only takes its false flag.
            if ((changed and 6) == 0) {
                dirty = (if (composer.h(navController)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.h(graph)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.f(modifier)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.f(contentAlignment)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.h(enterTransition)) 16384 else 8192)
            }
            if ((0x30000 and changed) == 0) {
                dirty = dirty or (if (composer.h(exitTransition)) 131072 else 65536)
            }
            if ((changed and 0x180000) == 0) {
                dirty = dirty or (if (composer.h(popEnterTransition)) 1048576 else 524288)
            }
            if ((changed and 0xc00000) == 0) {
                dirty = dirty or (if (composer.h(popExitTransition)) 8388608 else 4194304)
            }
            if ((changed and 0x6000000) == 0) {
                dirty = dirty or (if (composer.h(null)) 67108864 else 33554432)
            }
            // 0x2492493 against 38347922 passes when bit 0 is clear and every group's lower flag
            // is set, and composer.B() then decides whether the whole host is bypassed.
            if ((dirty and 0x2492493) == 38347922 && composer.B()) {
                composer.O()
            } else {
                composer.Q()
                if ((changed and 1) != 0 && !composer.z()) {
                    composer.O()
                }
                composer.q()
                // lifecycleOwner is read from w3.e_2.a on every run. A missing ViewModelStoreOwner
                // throws IllegalStateException at once.
                val lifecycleOwner = composer.k(w3.e_2.a) as androidx.lifecycle.u_2
                val viewModelStoreOwner = y3.b_2.a(composer)
                if (viewModelStoreOwner == null) {
                    throw IllegalStateException("NavHost requires a ViewModelStoreOwner to be provided via LocalViewModelStoreOwner")
                }
                val viewModelStore = viewModelStoreOwner.e()
                val backQueue = navController.g
                val provider = navController.v
                // navController.p may be replaced only while the back queue is empty, and
                // otherwise the ViewModelStore error is thrown. When it already equals ab.d_2.C of
                // the store, nothing happens.
                if (navController.p != ab.d_2.C(viewModelStore)) {
                    if (!backQueue.isEmpty()) {
                        throw IllegalStateException("ViewModelStore should be set before setGraph call")
                    }
                    navController.p = ab.d_2.C(viewModelStore)
                }
                val navigatorStates = navController.w
                val nodes = graph.q
                // A destroyed controller that still has entries refuses the graph, even when the
                // graph is the same object.
                if (!backQueue.isEmpty() && navController.i() == androidx.lifecycle.o_2.DESTROYED) {
                    throw IllegalStateException("You cannot set a new graph on a NavController with entries on the back stack after the NavController has been destroyed. Please ensure that your NavHost has the same lifetime as your NavController.")
                }
                // A graph that differs by != takes the full setup path below. An equal graph only
                // has its node table and entry destinations refreshed in the else branch.
                if (navController.c != graph) {
                    val previous = navController.c
                    if (previous != null) {
                        // The ids from navController.m are copied into a new list before the loop,
                        // so the loop does not walk the live key set while navController.u and
                        // navController.p run. Around each u call every navigator state has d set
                        // to true and then back to false. When u returns true, p is called with
                        // that id.
                        val savedIds = ArrayList<Any?>(navController.m.keys)
                        for (item in savedIds) {
                            val id = item as Int
                            val iterator = navigatorStates.values.iterator()
                            while (iterator.hasNext()) {
                                (iterator.next() as l6.o_2).d = true
                            }
                            val restored = navController.u(id, null, b4.h_2.i0(l6.b_2.k))
                            val iterator1 = navigatorStates.values.iterator()
                            while (iterator1.hasNext()) {
                                (iterator1.next() as l6.o_2).d = false
                            }
                            if (restored) {
                                navController.p(id, true, false)
                            }
                        }
                        // After the saved stacks are handled, p runs with the previous graph's m,
                        // and only then is the new graph stored in navController.c.
                        navController.p(previous.m, true, false)
                    }
                    navController.c = graph
                    val context = navController.a
                    val savedState = navController.d
                    if (savedState != null) {
                        // Only names listed under this bundle key are used. Each one is resolved
                        // through provider.b and its bundle is read by the same name.
                        val names = savedState.getStringArrayList("android-support-nav:controller:navigatorState:names")
                        if (names != null) {
                            for (name in names) {
                                provider.b(name)
                                savedState.getBundle(name)
                            }
                        }
                    }
                    val backStackStates = navController.e
                    if (backStackStates != null) {
                        // Saved entries are rebuilt against the new graph in stored order. If
                        // navController.d cannot find a destination id, the code throws with the
                        // name from ab.l_2.w and the current destination. Each rebuilt entry is
                        // appended to the back queue and handed to its navigator's state, which is
                        // created and stored on first use. Entries with a parent graph are also
                        // passed to navController.l.
                        for (parcelable in backStackStates) {
                            val entryState = parcelable as l6.m_2
                            val destinationId = entryState.i
                            val destination = navController.d(destinationId, null)
                            if (destination == null) {
                                val destinationName = ab.l_2.w(context, destinationId)
                                throw IllegalStateException(
                                    "Restoring the Navigation back stack failed: destination $destinationName cannot be found from the current destination ${navController.g()}"
                                )
                            }
                            val entry = entryState.a(context, destination, navController.i(), navController.p)
                            val navigator = provider.b(destination.h)
                            var navigatorState = navigatorStates.get(navigator)
                            if (navigatorState == null) {
                                navigatorState = l6.o_2(navController, navigator)
                                navigatorStates.put(navigator, navigatorState)
                            }
                            val state = navigatorState as l6.o_2
                            backQueue.addLast(entry)
                            state.a(entry)
                            val parent = entry.i.i
                            if (parent != null) {
                                navController.l(entry, navController.f(parent.m))
                            }
                        }
                        // navController.e is set to null after navController.x(), so this restore
                        // runs only once for the stored states.
                        navController.x()
                        navController.e = null
                    }
                    val navigators = provider.a.toMap().values
                    val unattached = ArrayList<Any?>()
                    // Navigators whose b flag is false are collected first. Each then gets its
                    // state in a_3 and has b set to true, so a navigator is attached at most once
                    // across graph changes.
                    for (item in navigators) {
                        if (!(item as l6.u0_2).b) {
                            unattached.add(item)
                        }
                    }
                    for (item in unattached) {
                        val navigator = item as l6.u0_2
                        var navigatorState = navigatorStates.get(navigator)
                        if (navigatorState == null) {
                            navigatorState = l6.o_2(navController, navigator)
                            navigatorStates.put(navigator, navigatorState)
                        }
                        val state = navigatorState as l6.o_2
                        navigator.a_3 = state
                        navigator.b = true
                    }
                    // With a graph and an empty back queue, the start graph is navigated to unless
                    // f is false, an activity exists and navController.k accepts its intent. When
                    // the queue already holds entries, navController.b() runs instead.
                    if (navController.c != null && backQueue.isEmpty()) {
                        val activity: Activity? = navController.b
                        if (navController.f || activity == null || !navController.k(activity.intent)) {
                            val startGraph = navController.c!!
                            navController.m(startGraph, null, null)
                        }
                    } else {
                        navController.b()
                    }
                } else {
                    // For the same graph, each node is written into the current node table at the
                    // index k.a_2.a finds for the same key, and a negative index skips it. When
                    // currentNodes.h is set, j.n_2.a runs first.
                    val count = nodes.f()
                    for (i in 0 until count) {
                        val node = nodes.g(i) as l6.z_2
                        val current = navController.c!!
                        val key = current.q.c(i)
                        val currentGraph = navController.c!!
                        val currentNodes = currentGraph.q
                        if (currentNodes.h) {
                            j.n_2.a(currentNodes)
                        }
                        val keys = currentNodes.i
                        val position = k.a_2.a(currentNodes.k_3, key, keys)
                        if (position >= 0) {
                            val values = currentNodes.j_3
                            values[position] = node
                        }
                    }
                    // Each back-stack entry's destination is then looked up again from the graph
                    // root along its own hierarchy, read backwards with previous(), so it ends up
                    // pointing at the refreshed node objects.
                    for (entry in backQueue as Iterable<l6.l_2>) {
                        val hierarchy = y9.i_2.F(ab.l_2.x(entry.i))
                        val reversed = e9.e0(hierarchy)
                        var destination: l6.z_2 = navController.c!!
                        val iterator = reversed.iterator()
                        while (true) {
                            val listIterator = (iterator as e9.d0).i as ListIterator<*>
                            if (!listIterator.hasPrevious()) {
                                break
                            }
                            val node = listIterator.previous() as l6.z_2
                            if (node == navController.c && destination == graph || destination !is l6.c0_2) {
                                continue
                            }
                            val parentGraph = destination as l6.c0_2
                            destination = parentGraph.k(node.m, parentGraph, false, null)!!
                        }
                        entry.i = destination
                    }
                }
                // Without a navigator registered as composable, no content is drawn. A restart
                // with mode 1 is stored and the function returns early.
                val composeNavigator = provider.b("composable") as? m6.i_2
                if (composeNavigator == null) {
                    val scope = composer.t()
                    if (scope != null) {
                        scope.d = m6.v_2(
                            navController, graph, modifier, contentAlignment, enterTransition, exitTransition,
                            popEnterTransition, popExitTransition, changed, 1
                        )
                        return
                    }
                    return
                }
                val visibleEntries = j0.d_2.x(composeNavigator.b().e, composer)
                // progress holds a float that starts at 0, and predictiveBack holds a boolean that
                // starts false. Both are created once and shared by the back handler, the
                // transition lambdas and the seek effect.
                var progressSlot = composer.K()
                val empty = j0.l_2.a
                if (progressSlot === empty) {
                    progressSlot = j0.d_2.K(0.0f)
                    composer.e0(progressSlot)
                }
                val progress = progressSlot as j0.c1_2
                var backSlot = composer.K()
                if (backSlot === empty) {
                    backSlot = j0.d_2.N(false, j0.t0_2.m)
                    composer.e0(backSlot)
                }
                val predictiveBack = backSlot as j0.z0_2
                // The back handler passed to yb.a_2.e is enabled only when the composable
                // navigator has more than one visible entry. It is rebuilt when visibleEntries or
                // the navigator changes.
                val hasPreviousEntry = (visibleEntries.value as List<*>).size > 1
                val backChanged = composer.f(visibleEntries) or composer.f(composeNavigator)
                var backHandler = composer.K()
                if (backChanged || backHandler === empty) {
                    backHandler = a0.f_2(composeNavigator, visibleEntries, progress, predictiveBack, null, 11)
                    composer.e0(backHandler)
                }
                yb.a_2.e(hasPreviousEntry, backHandler as (Any?, Any?) -> Any?, composer, 0)
                // The lifecycle effect from m.q1_2 is keyed on lifecycleOwner and rebuilt when
                // either the controller or the owner reports a change.
                val lifecycleChanged = composer.h(navController) or composer.h(lifecycleOwner)
                var lifecycleEffect = composer.K()
                if (lifecycleChanged || lifecycleEffect === empty) {
                    lifecycleEffect = m.q1_2(navController, 1, lifecycleOwner)
                    composer.e0(lifecycleEffect)
                }
                j0.d_2.d(lifecycleOwner, lifecycleEffect as (Any?) -> Any?, composer)
                val saveableStateHolder = pb.a_2.q(composer)
                val currentBackStack = j0.d_2.x(navController.j_3, composer)
                // allVisibleEntries is derived from navController.j_3 through c0.c0_2 and created
                // once. current is what e9.n_2.B0 returns for its list, and when that is null the
                // whole transition block is skipped.
                var allVisibleSlot = composer.K()
                if (allVisibleSlot === empty) {
                    allVisibleSlot = j0.d_2.E(c0.c0_2(currentBackStack, 2))
                    composer.e0(allVisibleSlot)
                }
                val allVisibleEntries = allVisibleSlot as j0.o2_2
                val current = (allVisibleEntries.value as List<*>).lastOrNull() as l6.l_2?
                var zIndicesSlot = composer.K()
                // One map for the host's lifetime, shared by the transition spec and the
                // completion effect.
                if (zIndicesSlot === empty) {
                    zIndicesSlot = LinkedHashMap<Any?, Any?>()
                    composer.e0(zIndicesSlot)
                }
                val zIndices = zIndicesSlot as MutableMap<Any?, Any?>
                composer.U(653364988)
                if (current != null) {
                    // The enter lambda is rebuilt when the navigator changes or when the enter or
                    // popEnter groups in dirty report a change. The exit lambda follows the exit
                    // and popExit groups in the same way. Both are m6.w_2, ending in 0 for enter
                    // and 1 for exit.
                    val enterChanged = composer.f(composeNavigator) or
                        (((dirty and 0x380000) xor 0x180000) > 1048576 && composer.f(popEnterTransition) || (dirty and 0x180000) == 1048576) or
                        ((dirty and 0xe000) == 16384)
                    var enterSlot = composer.K()
                    if (enterChanged || enterSlot === empty) {
                        val transition = m6.w_2(composeNavigator, popEnterTransition, enterTransition, predictiveBack, 0)
                        composer.e0(transition)
                        enterSlot = transition
                    }
                    val finalEnter = enterSlot as (Any?) -> Any?
                    val exitChanged = composer.f(composeNavigator) or
                        (((0x1c00000 and dirty) xor 0xc00000) > 8388608 && composer.f(popExitTransition) || (dirty and 0xc00000) == 8388608) or
                        ((0x70000 and dirty) == 131072)
                    var exitSlot = composer.K()
                    if (exitChanged || exitSlot === empty) {
                        val transition = m6.w_2(composeNavigator, popExitTransition, exitTransition, predictiveBack, 1)
                        composer.e0(transition)
                        exitSlot = transition
                    }
                    val finalExit = exitSlot as (Any?) -> Any?
                    val sizeChanged = (0xe000000 and dirty) == 67108864
                    var sizeSlot = composer.K()
                    // The size transform m6.t_2(1, 1) depends only on the ninth group, which tests
                    // null.
                    if (sizeChanged || sizeSlot === empty) {
                        sizeSlot = m6.t_2(1, 1)
                        composer.e0(sizeSlot)
                    }
                    val sizeTransform = sizeSlot as (Any?) -> Any?
                    val navigatorChanged = composer.f(composeNavigator)
                    var disposeSlot = composer.K()
                    if (navigatorChanged || disposeSlot === empty) {
                        // The dispose effect is keyed on true, so it is registered once. It is
                        // rebuilt only when the composable navigator changes.
                        disposeSlot = m.q1_2(allVisibleEntries, 2, composeNavigator)
                        composer.e0(disposeSlot)
                    }
                    j0.d_2.d(true, disposeSlot as (Any?) -> Any?, composer)
                    var transitionStateSlot = composer.K()
                    if (transitionStateSlot === empty) {
                        // The transition state is seeded with the first current entry and kept
                        // across runs. The m.o1_2 labelled entry is created from it.
                        transitionStateSlot = m.w0_2(current)
                        composer.e0(transitionStateSlot)
                    }
                    val transitionState = transitionStateSlot as m.w0_2
                    val stateChanged = composer.f(transitionState)
                    var transitionSlot = composer.K()
                    if (stateChanged || transitionSlot === empty) {
                        transitionSlot = m.o1_2(transitionState, null, "entry")
                        composer.e0(transitionSlot)
                    }
                    val transition = transitionSlot as m.o1_2
                    if (transitionState != null) {
                        composer.U(1030413636)
                        // The target and current values key a j0.d_2.g effect built from c0.v_2,
                        // so it reruns whenever either value moves.
                        val targetValue = transitionState.j.value
                        val currentValue = transitionState.i.value
                        val targetChanged = composer.f(transitionState)
                        var targetEffect = composer.K()
                        if (targetChanged || targetEffect === empty) {
                            targetEffect = c0.v_2(25, null, transitionState)
                            composer.e0(targetEffect)
                        }
                        j0.d_2.g(targetValue, currentValue, targetEffect as (Any?, Any?) -> Any?, composer)
                        composer.p(false)
                    } else {
                        composer.U(1030875195)
                        transition.a(transitionState.i.value, composer, 0)
                        composer.p(false)
                    }
                    val transitionChanged = composer.f(transition)
                    var transitionDispose = composer.K()
                    if (transitionChanged || transitionDispose === empty) {
                        transitionDispose = m.s1_2(transition, 0)
                        composer.e0(transitionDispose)
                    }
                    j0.d_2.d(transition, transitionDispose as (Any?) -> Any?, composer)
                    // While predictive back is active, the seek effect keyed on progress drives
                    // the transition. Otherwise the animate effect keyed on current moves it to
                    // the new entry.
                    if (isInPredictiveBack(predictiveBack)) {
                        composer.U(-1218260648)
                        val fraction = progress.d()
                        val progressChanged = composer.f(visibleEntries) or composer.h(transitionState)
                        var seekEffect = composer.K()
                        if (progressChanged || seekEffect === empty) {
                            seekEffect = c0.v_2(transitionState, visibleEntries, progress, null, 26)
                            composer.e0(seekEffect)
                        }
                        j0.d_2.f(composer, fraction, seekEffect as (Any?, Any?) -> Any?)
                        composer.p(false)
                    } else {
                        composer.U(-1218005611)
                        val entryChanged = composer.h(transitionState) or composer.h(current) or composer.f(transition)
                        var animateEffect = composer.K()
                        if (entryChanged || animateEffect === empty) {
                            animateEffect = a0.g_2(transitionState, current, transition, null, 18)
                            composer.e0(animateEffect)
                        }
                        j0.d_2.f(composer, current, animateEffect as (Any?, Any?) -> Any?)
                        composer.p(false)
                    }
                    val specChanged = composer.h(zIndices) or composer.f(composeNavigator) or composer.f(finalEnter) or
                        composer.f(finalExit) or composer.f(sizeTransform)
                    var specSlot = composer.K()
                    if (specChanged || specSlot === empty) {
                        // The spec holds zIndices, both transition lambdas, the size transform,
                        // allVisibleEntries and predictiveBack, so a change in any keyed one
                        // rebuilds it.
                        specSlot = m6.s_2(zIndices, composeNavigator, finalEnter, finalExit, sizeTransform, allVisibleEntries, predictiveBack)
                        composer.e0(specSlot)
                    }
                    val transitionSpec = specSlot as (Any?) -> Any?
                    val content = r0.c_2.c(820763100, NavHostEntryContent(saveableStateHolder, predictiveBack, allVisibleEntries, 1), composer)
                    m1.d_2.b(
                        transition, modifier, transitionSpec, contentAlignment, m6.t_2.i, content, composer,
                        ((dirty shr 3) and 0x70) or 0x36000 or (dirty and 0x1c00)
                    )
                    // The completion effect is keyed on the transition's target and current values
                    // and gets navController, zIndices, allVisibleEntries and the navigator.
                    val targetState = transition.a.b()
                    val currentTarget = transition.d.value
                    val completeChanged = composer.f(transition) or composer.h(navController) or composer.f(composeNavigator) or
                        composer.h(zIndices)
                    var completeEffect = composer.K()
                    if (completeChanged || completeEffect === empty) {
                        val effect = m6.u_2(transition, navController, zIndices, allVisibleEntries, composeNavigator, null, 0)
                        composer.e0(effect)
                        completeEffect = effect
                    }
                    j0.d_2.g(targetState, currentTarget, completeEffect as (Any?, Any?) -> Any?, composer)
                }
                composer.p(false)
                // Without a navigator registered as dialog, a restart with mode 2 is stored and no
                // dialogs are drawn. The composable content above has already been composed by
                // then.
                val dialogNavigator = provider.b("dialog") as? m6.o_2
                if (dialogNavigator == null) {
                    val scope = composer.t()
                    if (scope != null) {
                        scope.d = m6.v_2(
                            navController, graph, modifier, contentAlignment, enterTransition, exitTransition,
                            popEnterTransition, popExitTransition, changed, 2
                        )
                        return
                    }
                    return
                }
                a.a_2.b(dialogNavigator, composer, 0)
            }
            // On the normal path the restart gets mode 0 and the original changed value.
            val scope = composer.t()
            if (scope != null) {
                scope.d = m6.v_2(
                    navController, graph, modifier, contentAlignment, enterTransition, exitTransition,
                    popEnterTransition, popExitTransition, changed, 0
                )
            }
        }

        /**
         * Casts the slot's value to Boolean. GraphNavHost uses this to choose between the seek
         * effect and the animate effect.
         */
        @JvmStatic
        public fun isInPredictiveBack(state: j0.z0_2): Boolean {
            return state.value as Boolean
        }

        /**
         * The passed pivot does not reach the spec. ListPivotSpec always gets 0.3f, and after a
         * run that is not skipped the restart also receives 0.3f. A skipped run forwards the
         * original pivot.
         */
        @JvmStatic
        public fun ListBringIntoView(listState: t.v_2, hold: () -> Any?, pivot: Float, content: r0.b_2, composer: j0.p_2, changed: Int) {
            composer.W(-715532614)
            var actualPivot = pivot
            // The pivot group is fixed at 0x180. The hold group comes only from changed, because
            // the spec is handed j0.d_2.S(hold) rather than hold itself.
            val dirty = (if (composer.f(listState)) 4 else 2) or changed or 0x180
            if ((dirty and 0x493) == 1170 && composer.B()) {
                composer.O()
            } else {
                val currentHold = j0.d_2.S(hold, composer)
                composer.U(-1375027945)
                val stateChanged = (dirty and 0xe) == 4
                var specSlot = composer.K()
                // The spec is rebuilt only when the listState group equals 4, so a new hold lambda
                // alone does not replace it.
                if (stateChanged || specSlot === j0.l_2.a) {
                    specSlot = ListPivotSpec(listState, 0.3f, currentHold)
                    composer.e0(specSlot)
                }
                val spec = specSlot as ListPivotSpec
                composer.p(false)
                j0.d_2.a(p.g_2.a.a(spec), content, composer, 56)
                actualPivot = 0.3f
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = ListBringIntoViewRestart(listState, hold, actualPivot, content, changed)
            }
        }

        /**
         * Like ListBringIntoView, but for a scroll state with the pivot fixed at 0.15f. Only
         * scrollState is tested, and the spec is rebuilt only when its group equals 4.
         */
        @JvmStatic
        public fun ScrollBringIntoView(scrollState: n.k1_2, pivot: Float, content: r0.b_2, composer: j0.p_2, changed: Int) {
            composer.W(-1269025452)
            var actualPivot = pivot
            val dirty = (if (composer.f(scrollState)) 4 else 2) or changed or 0x30
            if ((dirty and 0x93) == 146 && composer.B()) {
                composer.O()
            } else {
                composer.U(1696734033)
                val stateChanged = (dirty and 0xe) == 4
                var specSlot = composer.K()
                if (stateChanged || specSlot === j0.l_2.a) {
                    specSlot = ScrollPivotSpec(0.15f, scrollState)
                    composer.e0(specSlot)
                }
                val spec = specSlot as ScrollPivotSpec
                composer.p(false)
                j0.d_2.a(p.g_2.a.a(spec), content, composer, 56)
                actualPivot = 0.15f
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = ScrollBringIntoViewRestart(scrollState, actualPivot, content, changed)
            }
        }

        /**
         * Bit 0 of defaults marks pivot as defaulted. Its group is then forced to 6 and 0.3f is
         * used. Otherwise pivot is tested with composer.c, unless changed already holds its group.
         */
        @JvmStatic
        public fun PivotBringIntoView(pivot: Float, content: r0.b_2, composer: j0.p_2, changed: Int, defaults: Int) {
            composer.W(-198939617)
            var actualPivot = pivot
            val pivotDefault = defaults and 1
            val dirty: Int
            if (pivotDefault != 0) {
                dirty = changed or 6
            } else if ((changed and 6) == 0) {
                dirty = (if (composer.c(pivot)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            if ((dirty and 0x13) == 18 && composer.B()) {
                composer.O()
            } else {
                if (pivotDefault != 0) {
                    actualPivot = 0.3f
                }
                composer.U(492914498)
                // PivotSpec is rebuilt only when the pivot group is 4, so a defaulted pivot never
                // rebuilds it. The restart gets defaults unchanged, so a later restart takes the
                // default again.
                val pivotChanged = (dirty and 0xe) == 4
                var specSlot = composer.K()
                if (pivotChanged || specSlot === j0.l_2.a) {
                    specSlot = PivotSpec(actualPivot)
                    composer.e0(specSlot)
                }
                val spec = specSlot as PivotSpec
                composer.p(false)
                j0.d_2.a(p.g_2.a.a(spec), content, composer, 56)
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = PivotBringIntoViewRestart(actualPivot, content, changed, defaults)
            }
        }

        /**
         * Shows a dialog listing only the filter kinds that apply. It starts on the first of them
         * and requests focus once when first shown.
         */
        @JvmStatic
        public fun FilterPickerDialog(
            section: FilterSection,
            collection: FilterCollection,
            options: FilterOptions,
            selection: FilterSelection,
            onSelect: (Any?, Any?) -> Unit,
            onDismiss: () -> Unit,
            modifier: v0.o_2,
            composer: j0.p_2,
            changed: Int
        ) {
            composer.W(-473601101)
            val actualModifier: v0.o_2
            // onDismiss is not tested, and the remaining groups are fixed by 0x180000. Skipping
            // needs bit 0 clear and the lower flag set for the other six groups.
            if (((changed or (if (composer.f(section)) 4 else 2) or (if (composer.f(collection)) 32 else 16) or
                    (if (composer.f(options)) 256 else 128) or (if (composer.f(selection)) 2048 else 1024) or
                    (if (composer.h(onSelect)) 16384 else 8192) or 0x180000) and 0x92493) == 599186 && composer.B()
            ) {
                composer.O()
                actualModifier = modifier
            } else {
                composer.U(-1700128815)
                val requesterSlot = composer.K()
                val empty = j0.l_2.a
                // The focus requester is taken from the slot when one is there, and otherwise
                // created by o1.l_2.b.
                val focusRequester = (if (requesterSlot === empty) a1.s_2().also { composer.e0(it) } else requesterSlot) as a1.s_2
                composer.p(false)
                // A kind is listed only when section.supports it for the collection and optionsFor
                // returns a non-empty list. STATUS is always left out when selection.mediaType is
                // movie.
                val kinds = ArrayList<FilterKind>()
                for (kind in FilterKind.entries) {
                    if (section.supports(kind, collection)) {
                        if (kind == FilterKind.STATUS) {
                            val mediaType = selection.mediaType
                            if (mediaType == "movie") {
                                continue
                            }
                        }
                        if (!optionsFor(options, kind).isEmpty()) {
                            kinds.add(kind)
                        }
                    }
                }
                composer.U(-1700076425)
                // activeKind is recreated from the first listed kind whenever composer.f(kinds)
                // reports a change, which drops the user's current choice. It falls back to GENRE
                // when no kind is listed.
                val kindsChanged = composer.f(kinds)
                var activeSlot = composer.K()
                if (kindsChanged || activeSlot === empty) {
                    val first = kinds.firstOrNull() as FilterKind?
                    activeSlot = j0.d_2.N(first ?: FilterKind.GENRE, j0.t0_2.m)
                    composer.e0(activeSlot)
                }
                val activeKind = activeSlot as j0.z0_2
                composer.p(false)
                composer.U(-1700072193)
                var focusEffect = composer.K()
                // The focus effect is created once and keyed on Unit, so the requester is asked
                // for focus only when the dialog first enters composition.
                if (focusEffect === empty) {
                    focusEffect = FocusRequestEffect(6, null, focusRequester)
                    composer.e0(focusEffect)
                }
                val requestFocus = focusEffect as (Any?, Any?) -> Any?
                composer.p(false)
                j0.d_2.f(composer, Unit, requestFocus)
                // onDismiss goes to the dialog container, and the content receives kinds,
                // selection, options, activeKind, onSelect and the focus requester.
                pc.m_2.a(
                    onDismiss, null,
                    r0.c_2.c(1982180810, FilterPickerContent(kinds, selection, options, activeKind, onSelect, focusRequester), composer),
                    composer, 390, 2
                )
                // After a run that is not skipped, the restart receives v0.l_2.b rather than the
                // passed modifier.
                actualModifier = v0.l_2.b
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = FilterPickerRestart(section, collection, options, selection, onSelect, onDismiss, actualModifier, changed)
            }
        }

        /**
         * Maps a kind by ordinal, so FilterKind's declaration order must stay genres, countries,
         * years, qualities, languages, statuses. A new kind needs this function and
         * selectedValueFor updated together, or its ordinal throws NoWhenBranchMatchedException.
         */
        @JvmStatic
        public fun optionsFor(options: FilterOptions, kind: FilterKind): List<*> {
            return when (kind.ordinal) {
                0 -> options.genres
                1 -> options.countries
                2 -> options.years
                3 -> options.qualities
                4 -> options.languages
                5 -> options.statuses
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Uses the same ordinal order as optionsFor and returns the chosen value for that kind
         * from selection.
         */
        @JvmStatic
        public fun selectedValueFor(selection: FilterSelection, kind: FilterKind): String? {
            return when (kind.ordinal) {
                0 -> selection.genre
                1 -> selection.country
                2 -> selection.year
                3 -> selection.quality
                4 -> selection.language
                5 -> selection.status
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Prepares the add parameters and adds the torrent to request.session. With a segment
         * placement, it first checks that the segment files on disk, the manifest and any resume
         * data agree, and derives the pieces that can be trusted. Any disagreement throws
         * TorrentPlacementUnconfirmedException before the session is touched. It returns the
         * tracker lists as they stood before status.applyTo.
         */
        @JvmStatic
        public fun addTorrent(request: TorrentAddRequest, ticket: SegmentAddPlacement, extraFlag: Boolean, storage: StorageMode): TrackerSnapshot {
            if (storage == StorageMode.Memory) {
                // In memory mode the ticket must carry no placement, and the params must have
                // segment size 0 and no unverified pieces. Any violation throws
                // IllegalArgumentException through require.
                require(ticket.placement == null)
                val memoryParams = request.params.h as add_torrent_params
                require(memoryParams.getSegment_size() == 0L && memoryParams.get_unverified_pieces().empty())
            }
            val placement = ticket.placement
            if (placement != null) {
                // A placement excludes extraFlag, and request.status must be the TorrentAdder
                // object itself. The torrent's piece length must equal the layout's, because every
                // piece index below is computed from layout.pieceLength.
                require(!extraFlag)
                val identity = ticket.identity
                val params = request.params
                val layout = placement.layout
                require(request.status === TorrentAdder)
                val segmentDir = placement.segmentDir
                val swig = params.h
                placement.checkOpen()
                val torrentInfo = requireNotNull(params.o())
                val info = torrentInfo.a
                require(info.piece_length() == layout.pieceLength)
                // Segment files already on disk, by name.
                val remaining = TorrentState2.listFiles(segmentDir).associateBy { it.name }.toMutableMap()
                TorrentState2.listFiles(placement.manifestDir)
                // Existing segment files are accepted only when segments.manifest exists as a
                // regular file in the manifest directory. Otherwise they cannot be tied to this
                // layout.
                if (!remaining.isEmpty()) {
                    val manifestDir = placement.manifestDir
                    val attributes = TorrentState2.attributes(File(manifestDir, "segments.manifest"))
                    if (attributes == null || !attributes.isRegularFile) {
                        throw TorrentPlacementUnconfirmedException()
                    }
                }
                val pieceCount = info.num_pieces()
                val completePieces = BitSet(pieceCount)
                // Every piece starts as complete and is cleared below wherever a segment on disk
                // is too short to hold it.
                completePieces.set(0, info.num_pieces())
                val files = torrentInfo.a().a
                val fileCount = files.num_files()
                for (fileIndex in 0 until fileCount) {
                    val fileOffset = files.file_offset(fileIndex)
                    val fileSize = files.file_size(fileIndex)
                    val padFile = files.pad_file_at(fileIndex)
                    val span = FileSpan(fileIndex, fileOffset, fileSize, padFile)
                    // Each expected segment is removed from remaining. A name that exists but is
                    // not a regular file throws, and a missing file counts as size 0.
                    for (segment in placement.segmentsFor(identity, span).segmentsIn(0L, fileSize)) {
                        val file = remaining.remove(segment.name)
                        val attributes = if (file != null) TorrentState2.attributes(file) else null
                        if (attributes != null && !attributes.isRegularFile) {
                            throw TorrentPlacementUnconfirmedException()
                        }
                        val size = if (attributes != null) attributes.size() else 0L
                        // A short segment leaves every piece from its end onward incomplete.
                        if (size < segment.length) {
                            // Example: pieceLength 16384, span offset 0, segment offset 32768,
                            // size on disk 20000. The first cleared piece is 52768 / 16384 = 3. If
                            // lastPiece is 5, pieces 3 to 5 are cleared, because clear's end bound
                            // is exclusive.
                            completePieces.clear(((span.offset + segment.offset + size) / layout.pieceLength).toInt(), segment.lastPiece + 1)
                        }
                    }
                }
                // Any file still left belongs to no expected segment, and the placement is
                // refused.
                if (!remaining.isEmpty()) {
                    throw TorrentPlacementUnconfirmedException()
                }
                val store = placement.store()
                val manifestBytes = SegmentStore.readBytes(File(store.dir, "segments.manifest"))
                val failure: String?
                if (manifestBytes == null) {
                    // With no manifest, one is written from SegmentManifest.expectedEntries only
                    // when neither segments.resume nor segments.clean exists. Either file without
                    // a manifest fails as resume without manifest.
                    if (!File(store.dir, "segments.resume").exists()) {
                        if (!File(store.dir, "segments.clean").exists()) {
                            val manifest = File(store.dir, "segments.manifest")
                            val text = SegmentManifest.expectedEntries(identity, layout).entries.joinToString(
                                "\n", postfix = "\n", transform = EntryFormatter(15)
                            )
                            val bytes = text.toByteArray(Charsets.UTF_8)
                            // A false return from store.write becomes the failure manifest not
                            // written rather than an exception, and the failure throws further
                            // down.
                            if (store.write(manifest, bytes)) {
                                failure = null
                            } else {
                                failure = "manifest not written"
                            }
                        } else {
                            failure = "resume without manifest"
                        }
                    } else {
                        failure = "resume without manifest"
                    }
                } else {
                    // A manifest that does not parse, or has no version, or has a key set outside
                    // SegmentManifest.knownKeySets, is corrupt. A version other than 1 is reported
                    // with its text.
                    val parsed = SegmentManifest.parse(manifestBytes)
                    val check: Any
                    if (parsed != null) {
                        val version = parsed.get("version") as String?
                        if (version != null) {
                            if (version != 1.toString()) {
                                check = ManifestUnknownVersion(version)
                            } else if (SegmentManifest.knownKeySets.contains(parsed.keys)) {
                                val expectedEntries = SegmentManifest.expectedEntries(identity, layout)
                                // Every key from the combined key set is compared. A key missing
                                // on one side counts as mismatched unless both sides give null,
                                // and e9.n_2.U0 turns the collected keys into the reported list.
                                val allKeys = expectedEntries.keys + parsed.keys
                                val changedKeys = ArrayList<Any?>()
                                for (key in allKeys) {
                                    if (expectedEntries.get(key) != parsed.get(key)) {
                                        changedKeys.add(key)
                                    }
                                }
                                val mismatched = changedKeys.toList()
                                if (mismatched.isEmpty()) {
                                    check = ManifestMatch
                                } else {
                                    check = ManifestMismatch(mismatched)
                                }
                            } else {
                                check = ManifestCorrupt
                            }
                        } else {
                            check = ManifestCorrupt
                        }
                    } else {
                        check = ManifestCorrupt
                    }
                    // Each check result becomes a failure text. A result of any other type throws
                    // NoWhenBranchMatchedException.
                    if (check != ManifestMatch) {
                        if (check is ManifestMismatch) {
                            failure = "manifest mismatch: " + e9.n_2.K0(check.keys)
                        } else if (check is ManifestUnknownVersion) {
                            failure = "unknown manifest version ".plus(check.version)
                        } else {
                            if (check != ManifestCorrupt) {
                                throw NoWhenBranchMatchedException()
                            }
                            failure = "manifest corrupt"
                        }
                    } else {
                        failure = null
                    }
                }
                val recovery: Any
                if (failure != null) {
                    recovery = RecoveryFailed()
                } else {
                    // Resume data is decoded only when segments.resume exists, and otherwise
                    // resume stays null.
                    val resumeBytes = SegmentStore.readBytes(File(store.dir, "segments.resume"))
                    val resume = if (resumeBytes != null) SegmentStore.decodeResume(resumeBytes) else null
                    val cleanBytes = SegmentStore.readBytes(File(store.dir, "segments.clean"))
                    if (cleanBytes != null) {
                        val charset = Charsets.UTF_8
                        String(cleanBytes, charset)
                    }
                    val cleanDir = store.dir
                    // An existing segments.clean marker must be deleted and the store synced. If
                    // either step fails, recovery fails.
                    if (File(cleanDir, "segments.clean").exists() &&
                        (!File(cleanDir, "segments.clean").delete() || !store.sync())
                    ) {
                        recovery = RecoveryFailed()
                    } else {
                        if (resumeBytes != null) {
                            val label = store.labelProvider.invoke() as String?
                            if (label != null && !label.isBlank()) {
                            }
                        }
                        // Recovery is only ever RecoveryFailed or RecoveryResumed here, and a
                        // resumed recovery may carry null resume data.
                        recovery = RecoveryResumed(resume)
                    }
                }
                if (recovery is RecoveryFailed) {
                    throw TorrentPlacementUnconfirmedException()
                }
                val resumeData: t4.a_2?
                if (recovery is RecoveryFresh) {
                    resumeData = null
                } else {
                    if (recovery !is RecoveryResumed) {
                        throw NoWhenBranchMatchedException()
                    }
                    resumeData = recovery.resume
                }
                val havePieces: BitSet
                // Without resume data no piece is trusted, and havePieces stays empty.
                if (resumeData == null) {
                    havePieces = BitSet()
                } else {
                    val buffer = b4.h_2.Q(resumeData.i as ByteArray)
                    val error = error_code()
                    // Each native SWIG object is released in its own finally block, innermost
                    // first, whether parsing succeeds or throws.
                    havePieces = try {
                        val resumeParams = libtorrent.read_resume_data_ex(buffer, error)
                        try {
                            if (error.failed()) {
                                throw TorrentPlacementUnconfirmedException()
                            }
                            val infoHashes = resumeParams.getInfo_hashes()
                            // Resume data that failed to parse, or whose info hashes compared
                            // through ab.d_2.M differ from the params, throws.
                            if (ab.d_2.M(ae.e_2(infoHashes)) != ab.d_2.M(params.m())) {
                                throw TorrentPlacementUnconfirmedException()
                            }
                            val have = resumeParams.get_have_pieces()
                            try {
                                val target = swig as add_torrent_params
                                // Merkle trees, the tree mask and verified leaf hashes are copied
                                // from the resume data into the add params before the have
                                // bitfield is read into a BitSet.
                                target.set_merkle_trees(resumeParams.get_merkle_trees())
                                target.set_merkle_tree_mask(resumeParams.get_merkle_tree_mask())
                                target.set_verified_leaf_hashes(resumeParams.get_verified_leaf_hashes())
                                val size = have.size()
                                val pieces = BitSet(size)
                                val bitCount = have.size()
                                for (i in 0 until bitCount) {
                                    if (have.get_bit(i)) {
                                        pieces.set(i)
                                    }
                                }
                                pieces
                            } finally {
                                have.delete()
                            }
                        } finally {
                            resumeParams.delete()
                        }
                    } finally {
                        error.delete()
                        buffer.delete()
                    }
                }
                // Dirty segments are checked only when resume data exists. Without it havePieces
                // is empty and no segment is trusted anyway.
                if (resumeData != null) {
                    val dirtyStore = placement.store()
                    val dirtySegments = dirtyStore.dirtySegments(identity)
                    if (!dirtySegments.isEmpty()) {
                        val storageFiles = torrentInfo.a().a
                        val storageFileCount = storageFiles.num_files()
                        for (fileIndex in 0 until storageFileCount) {
                            val fileOffset = storageFiles.file_offset(fileIndex)
                            val fileSize = storageFiles.file_size(fileIndex)
                            val padFile = storageFiles.pad_file_at(fileIndex)
                            val segmentMap = placement.segmentsFor(identity, FileSpan(fileIndex, fileOffset, fileSize, padFile))
                            for (segment in segmentMap.segmentsIn(0L, (segmentMap.span as FileSpan).size)) {
                                val name = segment.name
                                val firstPiece = segment.firstPiece
                                if (dirtySegments.contains(name)) {
                                    // With pieces 10 to 14 and have bits {3, 12}, nextSetBit(10)
                                    // is 12, so the segment is kept. With bits {3, 20} it gives
                                    // 20, and with no bit it gives -1; both fail the test, so the
                                    // segment is deleted.
                                    val nextSetBit = havePieces.nextSetBit(firstPiece)
                                    // Keep dirty segments that still hold a verified piece.
                                    if (nextSetBit <= segment.lastPiece && firstPiece <= nextSetBit) {
                                        continue
                                    }
                                    // checkOpen runs before each deletion. A path that is not a
                                    // regular file, or a failed delete, throws. The segment must
                                    // then be marked clean in the store, or the add is refused.
                                    placement.checkOpen()
                                    val file = File(segmentDir, name)
                                    val attributes = TorrentState2.attributes(file)
                                    if (attributes != null && (!attributes.isRegularFile || !file.delete())) {
                                        throw TorrentPlacementUnconfirmedException()
                                    }
                                    if (!dirtyStore.markClean(name)) {
                                        throw TorrentPlacementUnconfirmedException()
                                    }
                                }
                            }
                        }
                    }
                }
                // A piece stays trusted only when the resume data has it and the files on disk are
                // long enough to hold it.
                havePieces.and(completePieces)
                val target = swig as add_torrent_params
                val pieceTotal = info.num_pieces()
                // The trusted set goes into libtorrent as both have pieces and unverified pieces,
                // so those pieces are recorded as present yet still marked unverified. The
                // bitfield is released in finally.
                val bits = bitfield(pieceTotal, false)
                try {
                    var nextSetBit = havePieces.nextSetBit(0)
                    // Increments past each set bit before searching again, so the loop visits each
                    // set bit once and ends when nextSetBit returns -1.
                    while (nextSetBit >= 0) {
                        bits.set_bit(nextSetBit)
                        nextSetBit++
                        nextSetBit = havePieces.nextSetBit(nextSetBit)
                    }
                    target.set_have_pieces(bits)
                    target.set_unverified_pieces(bits)
                } finally {
                    bits.delete()
                }
                // Creating the segment directory may fail only because it already exists as a
                // directory, and any other case throws.
                if (!segmentDir.mkdirs() && !segmentDir.isDirectory) {
                    throw TorrentPlacementUnconfirmedException()
                }
                val segmentParams = params.h as add_torrent_params
                // Segment size comes from the layout. The suffix is fixed at .mkv for every
                // segment file.
                segmentParams.setSegment_size(layout.segmentSize)
                segmentParams.setSegment_suffix(".mkv")
                val tracker = ticket.stream.segmentTracker
                // The piece selection receives the trusted havePieces with the stream's segment
                // tracker.
                ticket.pieceSelection = PieceSelection(tracker, placement, havePieces)
            }
            // This part runs for every storage mode. The save path and ae.v_2.b are always
            // applied, and ae.v_2.p is added only when extraFlag is set.
            val savePath = ticket.savePath
            (request.params.h as add_torrent_params).setSave_path(savePath)
            val baseParams = request.params
            val baseFlags = (baseParams.h as add_torrent_params).getFlags().or_(ae.v_2.b)
            (baseParams.h as add_torrent_params).setFlags(baseFlags)
            if (extraFlag) {
                val flaggedParams = request.params
                val extraFlags = (flaggedParams.h as add_torrent_params).getFlags().or_(ae.v_2.p)
                (flaggedParams.h as add_torrent_params).setFlags(extraFlags)
            }
            // Trackers and tiers are copied into new lists before status.applyTo runs, so the
            // returned snapshot holds them as they stood at this point.
            val trackers = (request.params.h as add_torrent_params).getTrackers()
            val trackerList = ArrayList(trackers)
            val trackerTiers = (request.params.h as add_torrent_params).getTracker_tiers()
            val tierList = ArrayList(trackerTiers)
            val snapshot = TrackerSnapshot(trackerList, tierList)
            val status = request.status
            val swigParams = request.params.h
            status.applyTo(swigParams as add_torrent_params)
            val finalParams = request.params
            // ae.v_2.g is added last, after status.applyTo has changed the params.
            val finalFlags = (finalParams.h as add_torrent_params).getFlags().or_(ae.v_2.g)
            (finalParams.h as add_torrent_params).setFlags(finalFlags)
            val error = error_code()
            try {
                // beforeAdd runs just before the session call. Both it and onAdded are skipped if
                // an earlier check threw.
                request.beforeAdd.invoke()
                val handle = request.session.c.add_torrent(request.params.h as add_torrent_params, error)
                val wrapped = ae.w_2(handle)
                // A failed error code or a wrapped handle whose m() is false throws, and then
                // request.handle is never set and onAdded is not called. The error_code is
                // released in finally either way.
                if (error.failed() || !wrapped.m()) {
                    throw TorrentPlacementUnconfirmedException()
                }
                request.handle = wrapped
                request.onAdded.invoke(wrapped)
            } finally {
                error.delete()
            }
            return snapshot
        }

        /**
         * A provider that already is a c9.d_2 is returned as-is, so wrapping never stacks.
         */
        @JvmStatic
        public fun asLazy(provider: Provider<*>): c9.d_2 {
            if (provider is c9.d_2) {
                return provider
            }
            return c9.a_2(provider)
        }

        /**
         * Each call makes a new gb.b0_2, so two calls give two independent wrappers over the same
         * sink.
         */
        @JvmStatic
        public fun gb.g0_2.bufferedSink(): gb.b0_2 {
            return gb.b0_2(this)
        }

        /**
         * Each call makes a new gb.c0_2 over this source.
         */
        @JvmStatic
        public fun gb.i0_2.bufferedSource(): gb.c0_2 {
            return gb.c0_2(this)
        }

        /**
         * Visits every view that pb.a_2.n yields from c0.y_2 started at this view. For each view
         * it calls the holder's listeners from index listeners.lastIndex down to 0, so the
         * listener added last runs first. Views without a holder get an empty one on the way.
         */
        @JvmStatic
        public fun View.releasePoolingContainers() {
            val views = pb.a_2.n(c0.y_2(1, null, this))
            while (views.hasNext()) {
                val listeners = poolingContainerListeners(views.next() as View).a
                for (i in listeners.lastIndex downTo 0) {
                    (listeners.get(i) as v1.n2_2).a.c()
                }
            }
        }

        /**
         * Reads in 8192-byte chunks until read returns -1. A read of 0 writes nothing and loops
         * again. Neither stream is closed here.
         */
        @JvmStatic
        @Throws(IOException::class)
        public fun copy(input: InputStream, output: ByteArrayOutputStream) {
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read >= 0) {
                output.write(buffer, 0, read)
                read = input.read(buffer)
            }
        }

        /**
         * On API 31 and above, the weight adjustment comes from i2.k_2.a.a(context), and below
         * that it is 0. Every call builds a new loader and resolver.
         */
        @JvmStatic
        public fun createFontFamilyResolver(context: Context): i2.e_2 {
            val loader = be.h_2(16, false)
            context.applicationContext
            val weightAdjustment = if (Build.VERSION.SDK_INT >= 31) i2.k_2.a.a(context) else 0
            val interceptor = i2.a_2(weightAdjustment)
            return i2.e_2(loader, interceptor)
        }

        /**
         * A maxSize of -1 decodes at full size. Otherwise a bounds-only pass measures the image,
         * and inSampleSize doubles until the larger side fits. For example, 4000 with maxSize 1000
         * gives 2000 and then 1000, so inSampleSize is 4.
         */
        @JvmStatic
        @Throws(IOException::class)
        public fun decodeBitmap(data: ByteArray, length: Int, maxSize: Int): Bitmap {
            var rotation = 0
            var orientation = 1
            val options: BitmapFactory.Options?
            if (maxSize != -1) {
                options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(data, 0, length, options)
                var largestSide = Math.max(options.outWidth, options.outHeight)
                options.inJustDecodeBounds = false
                options.inSampleSize = 1
                while (largestSide > maxSize) {
                    options.inSampleSize *= 2
                    largestSide /= 2
                }
            } else {
                options = null
            }
            val bitmap = BitmapFactory.decodeByteArray(data, 0, length, options)
            if (options != null) {
                options.inSampleSize = 1
            }
            // A null bitmap throws through a4.r0_2.a with the message Could not decode image data.
            if (bitmap == null) {
                throw a4.r0_2.a(IllegalStateException(), "Could not decode image data")
            }
            // The EXIF block is read from the full data array, not just length bytes, and the
            // stream is closed by use.
            val exif = ByteArrayInputStream(data).use { stream -> s3.g_2(stream) }
            val orientationAttribute = exif.c("Orientation")
            if (orientationAttribute != null) {
                try {
                    orientation = orientationAttribute.e(exif.f)
                } catch (e: NumberFormatException) {
                    // Unreadable tag: keep the default orientation.
                }
            }
            // Orientation values 3 and 4 rotate by 180, 5 and 8 by 270, and 6 and 7 by 90. Any
            // other value, including the default 1, returns the decoded bitmap unchanged.
            when (orientation) {
                3, 4 -> rotation = 180
                5, 8 -> rotation = 270
                6, 7 -> rotation = 90
                else -> {}
            }
            if (rotation != 0) {
                val matrix = Matrix()
                matrix.postRotate(rotation.toFloat())
                // The rotated copy is a new bitmap, and its width and height swap for 90 and 270.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            }
            return bitmap
        }
    }
}
