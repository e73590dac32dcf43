/*
 * Bundles many unrelated roles into one class: each constructor sets kind and fills primary and
 * secondary with that role's two collaborators, and every method casts them to the types its role
 * expects. A method called on a holder built for another role therefore fails with
 * ClassCastException. The roles include a MediaCodec adapter with optional loudness control, a
 * size-bounded access-ordered memory cache, list layout bookkeeping (span-index arrays, bound-flag
 * view search, pre/post layout info records), torrent piece priority, flush and session helpers, a
 * versioned cache-activation registry, insert-then-update persistence, Hilt component builders,
 * image option adjustment and a playlist parser wrapper. The builder roles need
 * savedStateHandleHolder or service to be called before build. All state lives in the two fields
 * and the objects they reference.
 */
package app.render

import android.app.Service
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.graphics.Bitmap
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import app.cache2.CacheActivation
import app.cache2.CacheActivationRequest
import app.cache2.CacheLease
import app.cache2.Snapshot
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import org.tordelor.torrent.libtorrent.FlushWaiter
import org.tordelor.torrent.libtorrent.Held
import org.tordelor.torrent.libtorrent.PendingFlush
import org.tordelor.torrent.libtorrent.PermitOwner
import org.tordelor.torrent.libtorrent.PieceBitfield
import org.tordelor.torrent.libtorrent.PieceQueue
import org.tordelor.torrent.libtorrent.PieceWatch
import org.tordelor.torrent.libtorrent.QuotaPermit
import org.tordelor.torrent.libtorrent.SessionCallback
import org.tordelor.torrent.libtorrent.TorrentSession
import org.tordelor.torrent.libtorrent.Work
import org.tordelor.tv.ActivityRetainedComponentImpl
import org.tordelor.tv.ServiceComponentImpl
import org.tordelor.tv.SingletonComponentImpl
import org.libtorrent4j.swig.int_byte_pair
import org.libtorrent4j.swig.int_byte_pair_vector
import org.libtorrent4j.swig.torrent_handle
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** Multi-purpose holder; [kind] selects which role [primary] and [secondary] play. */
@Suppress("UNCHECKED_CAST")
class GenericHolder : m4.u_2, n7.h_2, o4.l_2, PieceQueue, ActivityRetainedComponentBuilder, ServiceComponentBuilder, q3.m_2, w4.n_2, s0.m_2 {
    /**
     * Leaves both fields null; ensureSize treats a null primary as no span array yet and creates
     * it on first use.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Needs savedStateHandleHolder to have stored the holder in secondary first; b4.h_2.R receives
     * that holder together with its class before the component is built from the singleton
     * component in primary.
     */
    override fun build_2(): ActivityRetainedComponent {
        b4.h_2.R(SavedStateHandleHolder::class.java, secondary as SavedStateHandleHolder?)
        return ActivityRetainedComponentImpl(primary as SingletonComponentImpl)
    }

    /**
     * General form with all three values given; i and y use it with kind 23 to wrap a new parser
     * together with the same stream keys.
     */
    constructor(activity: Any?, kind: Int, service: Any?) {
        this.kind = kind
        primary = activity
        secondary = service
    }

    /**
     * Builder role: secondary stays null until savedStateHandleHolder or service fills it.
     */
    constructor(component: SingletonComponentImpl, kind: Int) {
        this.kind = kind
        primary = component
    }

    /**
     * Needs service to have stored the Service in secondary first; otherwise the same check as
     * build_2 runs on the builder's current value.
     */
    override fun build(): ServiceComponent {
        b4.h_2.R(Service::class.java, secondary as Service?)
        return ServiceComponentImpl(primary as SingletonComponentImpl)
    }

    /**
     * The map goes from watched key to PieceWatch; markFirstPiece reads it and the callback in
     * primary decides which keys it updates.
     */
    constructor(session: SessionCallback) {
        kind = 10
        primary = session
        secondary = HashMap<Any?, Any?>()
    }

    /**
     * Kind 17 keeps two span-index arrays, kind 20 the layout record map and the old-changed
     * holder list, kind 27 the activation map with its version counter; any other kind gets a lock
     * object and a list, which requestFlush and cancelFlush use as a lock and a pending-flush
     * list.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            17 -> {
                primary = SparseIntArray()
                secondary = SparseIntArray()
            }
            20 -> {
                primary = j.k0_2<p6.q0_2, p6.z0_2>(0)
                secondary = j.m_2<p6.q0_2>(null)
            }
            27 -> {
                primary = ConcurrentHashMap<String, CacheActivationRequest>()
                secondary = AtomicLong()
            }
            else -> {
                primary = Any()
                secondary = ArrayList<Any?>()
            }
        }
    }

    constructor(pool: ae.j_2, handle: ae.w_2) {
        kind = 12
        primary = pool
        secondary = handle
    }

    /**
     * checkNetwork later inspects the Optional kept in secondary.
     */
    constructor(context: Context, network: Optional<*>) {
        kind = 4
        primary = context
        secondary = network
    }

    constructor(pointers: ArrayList<*>, event: MotionEvent) {
        kind = 2
        secondary = pointers
        primary = event
    }

    /**
     * The collaborator in secondary depends on the platform: when w7.e_2.a is set, a5.r0_2(false)
     * is used on every SDK; otherwise SDK 26 and 27 get w7.h_2 and every other level gets
     * a5.r0_2(true).
     */
    constructor(source: e7.u_2) {
        kind = 29
        primary = source
        val sdkInt = Build.VERSION.SDK_INT
        secondary = if (w7.e_2.a) a5.r0_2(false) else if (sdkInt != 26 && sdkInt != 27) a5.r0_2(true) else w7.h_2()
    }

    /**
     * Builds the memory cache: accessOrder true makes the LinkedHashMap iterate from least to most
     * recently used, h holds the size limit and primary receives entries too large for it. The
     * require check runs after the fields are set, so a zero or negative limit throws
     * IllegalArgumentException before the holder gets its cache.
     */
    constructor(maxSize: Long, weakCache: d3.f_2) {
        kind = 1
        primary = weakCache
        val cache = n7.f_2()
        cache.k = this
        cache.h = maxSize
        cache.j = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
        require(maxSize > 0L) { "maxSize <= 0" }
        secondary = cache
    }

    /**
     * On API 35 and up with a controller, the codec is registered with it; the codec is recorded
     * in the controller's i set when k_3 is null or addMediaCodec accepts it, and the result of
     * that add goes to p9.a_2.v. release() later calls C(codec) on the same controller.
     */
    constructor(codec: MediaCodec, loudnessController: de.b_2?) {
        kind = 3
        primary = codec
        secondary = loudnessController
        if (Build.VERSION.SDK_INT >= 35 && loudnessController != null) {
            val controller = loudnessController.k_3 as LoudnessCodecController?
            if (controller == null || controller.addMediaCodec(codec)) {
                p9.a_2.v((loudnessController.i as HashSet<MediaCodec>).add(codec))
            }
        }
    }

    constructor(tables: Array<String>, observer: ea.h_2) {
        kind = 24
        secondary = observer
        primary = tables
    }

    /**
     * One flags object is reused for every bounds check, so its fields are overwritten on each
     * call and are not safe to share between threads.
     */
    constructor(callback: p6.b0_2) {
        kind = 19
        primary = callback
        val flags = p6.y0_2()
        flags.a = 0
        secondary = flags
    }

    /**
     * The session lives only in secondary; measureRetired, getOrNull, areUnselectedPiecesIgnored
     * and runIfActive read it.
     */
    constructor(session: TorrentSession?) {
        kind = 7
        secondary = session
    }

    override fun A(index: Int, renderTimeNs: Long) {
        (primary as MediaCodec).releaseOutputBuffer(index, renderTimeNs)
    }

    /**
     * A zero timeout makes this return at once, giving a negative value when no input buffer is
     * free.
     */
    override fun B(): Int = (primary as MediaCodec).dequeueInputBuffer(0L)

    override fun C(parameters: ArrayList<String>) {
        (primary as MediaCodec).subscribeToVendorParameters(parameters)
    }

    /**
     * Hands size to the cache's g; z calls g with the size limit after every stored entry, and
     * clear passes -1.
     */
    override fun D(size: Long) {
        (secondary as n7.f_2).g(size)
    }

    /**
     * The listener is wrapped in o4.b_2 together with this holder and the tag 1 before the codec
     * receives it.
     */
    override fun F(listener: y4.j_2, handler: Handler) {
        (primary as MediaCodec).setOnFrameRenderedListener(o4.b_2(this, listener, 1), handler)
    }

    /**
     * Copies the keys so later cache changes do not alter the returned set; toSet keeps the map
     * order, which runs from least to most recently used.
     */
    override fun G(): Set<n7.b_2> = ((secondary as n7.f_2).j as LinkedHashMap<n7.b_2, Any?>).keys.toSet()

    /**
     * Runs the two-argument function held in primary.
     */
    override fun H(scope: s0.b_2, value: Any?): Any? = (primary as (s0.b_2, Any?) -> Any?).invoke(scope, value)

    override fun I(parameters: ArrayList<String>) {
        (primary as MediaCodec).unsubscribeFromVendorParameters(parameters)
    }

    /**
     * Replaces any earlier request for the key and then bumps the version, so snapshot readers can
     * tell the registry changed.
     */
    fun register(key: String, savePath: String, activation: CacheActivation) {
        (primary as ConcurrentHashMap<String, CacheActivationRequest>)[key] = CacheActivationRequest(savePath, activation)
        (secondary as AtomicLong).incrementAndGet()
    }

    /**
     * Takes a record from p6.z0_2.a() when the holder has none yet, stores the info in c and sets
     * bit 8, the POST bit that popFromLayoutStep(holder, 8) clears. Example: a record with flags 4
     * ends with 12.
     */
    fun addToPostLayout(holder: p6.q0_2, info: a4.p0_2?) {
        val layoutHolderMap = primary as j.k0_2<p6.q0_2, p6.z0_2>
        var record = layoutHolderMap.get(holder)
        if (record == null) {
            record = p6.z0_2.a()
            layoutHolderMap.put(holder, record)
        }
        record.c = info
        record.a = record.a or 8
    }

    fun containsKey2(key: String): Boolean = (primary as ConcurrentHashMap<String, CacheActivationRequest>).containsKey(key)

    /**
     * computeIfPresent removes the entry atomically, and only when it still belongs to this exact
     * activation instance; returning null from the lambda is what removes it. The version is
     * bumped only on removal, and the saved path is returned; a missing key or another
     * activation's entry gives null with no version change.
     */
    fun deactivate(key: String, activation: CacheActivation): String? {
        var removedPath: String? = null
        val requests = primary as ConcurrentHashMap<String, CacheActivationRequest>
        requests.computeIfPresent(key) { _, request ->
            if (request.activation === activation) {
                removedPath = request.savePath
                null
            } else {
                request
            }
        }
        val path = removedPath
        if (path != null) {
            (secondary as AtomicLong).incrementAndGet()
            return path
        }
        return null
    }

    /**
     * Every slot not yet known holds -1. Example: with no array and position 3 the new length is
     * max(3, 10) + 1 = 11; with length 11 and position 30 the length doubles to 22 and then 44,
     * the old 11 values are copied and slots 11 to 43 become -1.
     */
    fun ensureSize(position: Int) {
        val data = primary as IntArray?
        if (data == null) {
            val created = IntArray(maxOf(position, 10) + 1)
            primary = created
            Arrays.fill(created, -1)
            return
        }
        if (position >= data.size) {
            var length = data.size
            while (length <= position) {
                length *= 2
            }
            val grown = IntArray(length)
            primary = grown
            System.arraycopy(data, 0, grown, 0, data.size)
            Arrays.fill(grown, data.size, grown.size, -1)
        }
    }

    /**
     * Scans from fromIndex toward toIndex, excluding toIndex, in either direction, loading the
     * parent and child bounds into the shared flags object for each child. A preferred match
     * returns at once; an acceptable match is only remembered, and a later one replaces it, so the
     * last one in scan order wins. A zero mask skips its test, and null comes back when nothing
     * matched.
     */
    fun findOneViewWithinBoundFlags(fromIndex: Int, toIndex: Int, preferredBoundFlags: Int, acceptableBoundFlags: Int): View? {
        val flags = secondary as p6.y0_2
        val callback = primary as p6.b0_2
        val parentStart = callback.d()
        val parentEnd = callback.c()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptableMatch: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child = when (callback.a) {
                0 -> callback.b.t(index)
                else -> callback.b.t(index)
            }
            val childStart = callback.b(child)
            val childEnd = callback.a(child)
            flags.b = parentStart
            flags.c = parentEnd
            flags.d = childStart
            flags.e = childEnd
            if (preferredBoundFlags != 0) {
                flags.a = preferredBoundFlags
                if (flags.a()) {
                    return child
                }
            }
            if (acceptableBoundFlags != 0) {
                flags.a = acceptableBoundFlags
                if (flags.a()) {
                    acceptableMatch = child
                }
            }
            index += step
        }
        return acceptableMatch
    }

    /**
     * Returns normally only when the Optional in secondary is empty; a present value makes it
     * throw ClassCastException.
     */
    fun checkNetwork() {
        if ((secondary as Optional<Any>).orElse(null) != null) {
            throw ClassCastException()
        }
    }

    /**
     * Long.MAX_VALUE with a reason string marks an amount that cannot be given as a number: a
     * nonzero E() count on the memory pool reports that count, and any exception reports
     * measure=error. Otherwise the result is the sum of the a and b fields that l returns for the
     * session's handle.
     */
    fun measureRetired(): Held {
        val session = secondary as TorrentSession
        val libSession = session.diskLock
        return runCatching {
            val retired = libSession.memoryPool.E()
            if (retired != 0L) {
                Held(Long.MAX_VALUE, "retired=$retired")
            } else {
                val held = libSession.memoryPool.l(session.handle)
                Held(held.a + held.b, null)
            }
        }.getOrElse { Held(Long.MAX_VALUE, "measure=error") }
    }

    /**
     * Any exception from reading the piece state becomes null instead of reaching the caller.
     */
    fun getOrNull(): PieceBitfield? {
        val session = secondary as TorrentSession
        return runCatching { session.readPieceState() }.getOrNull()
    }

    /**
     * Only the array in primary is cleared; the second SparseIntArray keeps its entries.
     */
    fun clearSpanIndexCache() {
        (primary as SparseIntArray).clear()
    }

    /**
     * Same bounds loading as findOneViewWithinBoundFlags, but for one view and with the fixed mask
     * 24579.
     */
    fun isViewWithinBoundFlags(view: View): Boolean {
        val flags = secondary as p6.y0_2
        val callback = primary as p6.b0_2
        val parentStart = callback.d()
        val parentEnd = callback.c()
        val childStart = callback.b(view)
        val childEnd = callback.a(view)
        flags.b = parentStart
        flags.c = parentEnd
        flags.d = childStart
        flags.e = childEnd
        flags.a = 24579
        return flags.a()
    }

    /** True when every piece outside [selected] is set to ignore. */
    fun areUnselectedPiecesIgnored(selected: Set<Int>): Boolean {
        // Gives false whenever the priority list length differs from the piece count or any call
        // throws. Example: four pieces with selected {0, 1} give true only if pieces 2 and 3 are
        // both IGNORE; when every piece is selected the filtered list is empty and all() gives
        // true.
        val handle = (secondary as TorrentSession).handle
        return runCatching {
            val priorities = handle.o()
            val numPieces = handle.s().a.num_pieces()
            var result = false
            if (priorities.size == numPieces) {
                result = priorities.indices
                    .filter { !selected.contains(it) }
                    .all { priorities[it] == ae.n_2.IGNORE }
            }
            result
        }.getOrDefault(false)
    }

    /**
     * Does nothing unless the array exists and positionStart lies inside it. Example: length 11,
     * start 2, count 3: slots 2 to 7 move to 5 to 10, slots 2 to 4 become -1, values pushed past
     * the end are lost, and full-span items at position 2 or later move up by 3.
     */
    fun offsetForAddition(positionStart: Int, itemCount: Int) {
        val data = primary as IntArray?
        if (data != null && positionStart < data.size) {
            val end = positionStart + itemCount
            ensureSize(end)
            val grown = primary as IntArray
            System.arraycopy(grown, positionStart, grown, end, grown.size - positionStart - itemCount)
            Arrays.fill(primary as IntArray, positionStart, end, -1)
            val fullSpanItems = secondary as ArrayList<p6.w0_2>?
            if (fullSpanItems != null) {
                for (index in fullSpanItems.size - 1 downTo 0) {
                    val item = (secondary as ArrayList<p6.w0_2>)[index]
                    val position = item.h
                    if (position >= positionStart) {
                        item.h = position + itemCount
                    }
                }
            }
        }
    }

    /**
     * Example: length 11, start 2, count 3: slots 5 to 10 move down to 2 to 7 and slots 8 to 10
     * become -1. Full-span items at positions 2 to 4 are dropped and later ones move down by 3;
     * the loop runs backwards so removeAt does not shift items it has yet to visit.
     */
    fun offsetForRemoval(positionStart: Int, itemCount: Int) {
        val data = primary as IntArray?
        if (data != null && positionStart < data.size) {
            val end = positionStart + itemCount
            ensureSize(end)
            val grown = primary as IntArray
            System.arraycopy(grown, end, grown, positionStart, grown.size - positionStart - itemCount)
            val shifted = primary as IntArray
            Arrays.fill(shifted, shifted.size - itemCount, shifted.size, -1)
            val fullSpanItems = secondary as ArrayList<p6.w0_2>?
            if (fullSpanItems != null) {
                for (index in fullSpanItems.size - 1 downTo 0) {
                    val item = (secondary as ArrayList<p6.w0_2>)[index]
                    val position = item.h
                    if (position >= positionStart) {
                        if (position < end) {
                            (secondary as ArrayList<p6.w0_2>).removeAt(index)
                        } else {
                            item.h = position - itemCount
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the native priority vector into a Java array and then deletes it, because SWIG
     * vectors hold native memory that the garbage collector does not free.
     */
    override fun getOrder(): IntArray {
        val priorities = ((primary as ae.w_2).h as torrent_handle).get_piece_priorities_ex()
        val size = priorities.size()
        val result = IntArray(size)
        for (index in 0 until size) {
            result[index] = priorities.get(index).toInt()
        }
        priorities.delete()
        return result
    }

    /**
     * A null minPiece counts as the new piece. Example: minPiece 7 with piece 3 gives 3, and a
     * later piece 9 leaves it at 3; keys the callback rejects are untouched.
     */
    @Synchronized
    fun markFirstPiece(piece: Int) {
        for ((key, value) in secondary as HashMap<Int, PieceWatch>) {
            if ((primary as SessionCallback).invoke(key) as Boolean) {
                value.minPiece = minOf(value.minPiece ?: piece, piece)
            }
        }
    }

    override fun b(parameters: Bundle) {
        (primary as MediaCodec).setParameters(parameters)
    }

    /**
     * The config falls back to ARGB_8888 when transformations exist and the config is not in
     * w7.m_2.a, or when HARDWARE is asked for and either the s7.i_2.h option is false or the
     * checker in secondary rejects the size. The allow flag survives only with no transformations
     * and a config other than ALPHA_8. In the merged extras, values from request.s replace those
     * from request.u.n, and only keys whose values changed are written back.
     */
    fun buildRequest(request: s7.g_2, size: t7.h_2): s7.n_2 {
        val context = request.a
        val scale = request.q
        val precision = request.r
        val fileSystem = request.f
        val memoryCachePolicy = request.j
        val diskCachePolicy = request.k
        val networkCachePolicy = request.l
        val configKey = s7.i_2.c
        var config = e7.p_2.d(request, configKey) as Bitmap.Config?
        val allowKey = s7.i_2.i
        val allowFlag = e7.p_2.d(request, allowKey) as Boolean
        val transformationsKey = s7.i_2.a
        val configValid = (e7.p_2.d(request, transformationsKey) as List<*>).isEmpty() ||
            (e7.p_2.d(request, configKey) as Bitmap.Config?) in w7.m_2.a
        val requestedConfig = e7.p_2.d(request, configKey) as Bitmap.Config?
        val hardwareValid = !(requestedConfig == Bitmap.Config.HARDWARE &&
            (((e7.p_2.d(request, configKey) as Bitmap.Config?) == Bitmap.Config.HARDWARE &&
                !(e7.p_2.d(request, s7.i_2.h) as Boolean)) || !(secondary as w7.d_2).b(size)))
        if (!configValid || !hardwareValid) {
            config = Bitmap.Config.ARGB_8888
        }
        val allowFlagResult = allowFlag &&
            (e7.p_2.d(request, transformationsKey) as List<*>).isEmpty() &&
            config != Bitmap.Config.ALPHA_8
        val extras = ((request.u.n.a as Map<Any?, Any?>) + (request.s.a as Map<Any?, Any?>)).toMutableMap()
        if (config != (e7.p_2.d(request, configKey) as Bitmap.Config?)) {
            if (config != null) {
                extras[configKey] = config
            } else {
                extras.remove(configKey)
            }
        }
        if (allowFlagResult != (e7.p_2.d(request, allowKey) as Boolean)) {
            extras[allowKey] = allowFlagResult
        }
        val updatedExtras = e7.k_2(pc.m_2.x(extras))
        return s7.n_2(
            context,
            size,
            scale,
            precision,
            null,
            fileSystem,
            memoryCachePolicy,
            diskCachePolicy,
            networkCachePolicy,
            updatedExtras,
        )
    }

    /**
     * Queues from offset 0, with the crypto data taken from info.i.
     */
    override fun c(index: Int, info: g4.b_2, presentationTimeUs: Long, flags: Int) {
        (primary as MediaCodec).queueSecureInputBuffer(index, 0, info.i, presentationTimeUs, flags)
    }

    /**
     * Clears one bit and returns the PRE info (b) for 4 or the POST info (c) for 8; any other flag
     * throws when that bit is set. When neither 4 nor 8 remains (0xc), the record is taken out of
     * the map, emptied and passed to p6.z0_2.d.g. Example: flags 12 popped with 4 leave 8 and keep
     * the record, and a later pop with 8 removes it. A missing holder or an unset bit gives null.
     */
    fun popFromLayoutStep(holder: p6.q0_2, flag: Int): a4.p0_2? {
        val layoutHolderMap = primary as j.k0_2<p6.q0_2, p6.z0_2>
        val index = layoutHolderMap.c(holder)
        if (index >= 0) {
            val record = layoutHolderMap.h(index)
            if (record != null) {
                val flags = record.a
                if ((flags and flag) != 0) {
                    record.a = flags and flag.inv()
                    val remaining = record.a
                    val info: a4.p0_2?
                    if (flag == 4) {
                        info = record.b
                    } else {
                        if (flag != 8) {
                            throw IllegalArgumentException("Must provide flag PRE or POST")
                        }
                        info = record.c
                    }
                    if ((remaining and 0xc) == 0) {
                        layoutHolderMap.f(index)
                        record.a = 0
                        record.b = null
                        record.c = null
                        p6.z0_2.d.g(record)
                    }
                    return info
                }
            }
        }
        return null
    }

    /**
     * The cache role passes -1 to g; the span role marks every slot unknown and drops the
     * full-span list, so the offset methods leave items alone until a new list is set.
     */
    override fun clear() {
        when (kind) {
            1 -> (secondary as n7.f_2).g(-1L)
            else -> {
                val data = primary as IntArray?
                if (data != null) {
                    Arrays.fill(data, -1)
                }
                secondary = null
            }
        }
    }

    /**
     * Null until m adds the first span.
     */
    override fun d(): Any? = primary as q3.u_2?

    fun removeFromDisappearedInLayout(holder: p6.q0_2) {
        // Clears only bit 1; the record stays in the map even when no bits are left.
        val record = (primary as j.k0_2<p6.q0_2, p6.z0_2>).get(holder) ?: return
        record.a = record.a and 1.inv()
    }

    override fun e(): Long = (secondary as n7.f_2).d()

    /**
     * Searches the old-changed list from the end for this exact instance, and only the first match
     * gets the j.n_2.a marker, with h set to true. The holder's layout record is then removed,
     * emptied and passed to p6.z0_2.d.g.
     */
    fun removeViewHolder(holder: p6.q0_2) {
        val oldChangedHolders = secondary as j.m_2<p6.q0_2>
        var index = oldChangedHolders.g() - 1
        while (index >= 0) {
            if (holder !== oldChangedHolders.h(index)) {
                index--
                continue
            }
            val values = oldChangedHolders.j_3
            val deleted = j.n_2.a
            if (values[index] !== deleted) {
                values[index] = deleted
                oldChangedHolders.h = true
            }
            break
        }
        val record = (primary as j.k0_2<p6.q0_2, p6.z0_2>).remove(holder)
        if (record != null) {
            record.a = 0
            record.b = null
            record.c = null
            p6.z0_2.d.g(record)
        }
    }

    override fun f(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (primary as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    /**
     * Waiters are collected and removed under the lock on primary, but marked done only after it
     * is released, so no waiter code runs while the lock is held.
     */
    fun cancelFlush(handle: ae.w_2) {
        val waiters: List<FlushWaiter>
        synchronized(primary!!) {
            val pending = secondary as ArrayList<PendingFlush>
            val matching = pending.filter { it.handle == handle }
            waiters = matching.map { it.waiter }
            (secondary as ArrayList<PendingFlush>).removeAll { it.handle == handle }
        }
        for (waiter in waiters) {
            waiter.done = true
        }
    }

    override fun flush() {
        (primary as MediaCodec).flush()
    }

    /**
     * Codes other than -3, including other negative codes, are returned to the caller as they are.
     */
    override fun g(info: MediaCodec.BufferInfo): Int {
        var index: Int
        do {
            index = (primary as MediaCodec).dequeueOutputBuffer(info, 0L)
        } while (index == -3) // output buffers changed: ask again
        return index
    }

    /**
     * Pending flushes are checked twice because the lock is dropped while handle.m() runs; both
     * checks give null when one is already pending. When m() is false, check throws, and the
     * caller gets a waiter that is already done and never registered. A throwing flush_cache also
     * returns a waiter marked done.
     */
    fun requestFlush(handle: ae.w_2): FlushWaiter? {
        synchronized(primary!!) {
            val pending = secondary as ArrayList<PendingFlush>
            if (pending.any { it.handle == handle }) {
                return null
            }
        }
        val waiter = FlushWaiter()
        try {
            check(handle.m())
        } catch (e: Exception) {
            waiter.done = true
            return waiter
        }
        synchronized(primary!!) {
            val pending = secondary as ArrayList<PendingFlush>
            if (pending.any { it.handle == handle }) {
                return null
            }
            (secondary as ArrayList<PendingFlush>).add(PendingFlush(handle, waiter))
        }
        return try {
            (handle.h as torrent_handle).flush_cache()
            waiter
        } catch (e: Exception) {
            synchronized(primary!!) {
                (secondary as ArrayList<PendingFlush>).removeAll { it.waiter === waiter }
            }
            waiter.done = true
            waiter
        }
    }

    /**
     * The cache's size limit, as set in the cache constructor.
     */
    override fun h(): Long = (secondary as n7.f_2).h

    /**
     * Reads the version before copying the map into a map from key to save path.
     */
    fun snapshot(): Snapshot {
        val version = (secondary as AtomicLong).get()
        val requests = primary as ConcurrentHashMap<String, CacheActivationRequest>
        return Snapshot(version, requests.mapValues { it.value.savePath })
    }

    /**
     * Wraps the new parser in another kind 23 holder so the same stream keys apply to it.
     */
    override fun i(playlist: m4.q, mediaPlaylist: m4.n_2): w4.n_2 =
        GenericHolder((primary as m4.u_2).i(playlist, mediaPlaylist), 23, secondary as List<*>?)

    /**
     * Null when the key is not registered.
     */
    fun leaseOf(key: String): CacheLease? =
        (primary as ConcurrentHashMap<String, CacheActivationRequest>)[key]?.activation?.lease

    /**
     * Releases without rendering.
     */
    override fun j(index: Int) {
        (primary as MediaCodec).releaseOutputBuffer(index, false)
    }

    /**
     * Returns the same instance unless HARDWARE is configured and the checker in secondary's a()
     * gives false; in that case a copy is built with ARGB_8888 in its extras and all other fields
     * unchanged.
     */
    fun withHardwareDisabled(options: s7.n_2): s7.n_2 {
        var extras = options.j
        val configKey = s7.i_2.c
        val changed: Boolean
        if ((e7.p_2.e(options, configKey) as Bitmap.Config?) == Bitmap.Config.HARDWARE && !(secondary as w7.d_2).a()) {
            val map = (extras.a as Map<Any?, Any?>).toMutableMap()
            val config: Bitmap.Config? = Bitmap.Config.ARGB_8888
            if (config != null) {
                map[configKey] = config
            } else {
                map.remove(configKey)
            }
            extras = e7.k_2(pc.m_2.x(map))
            changed = true
        } else {
            changed = false
        }
        if (changed) {
            return s7.n_2(
                options.a,
                options.b,
                options.c,
                options.d,
                options.e,
                options.f,
                options.g,
                options.h,
                options.i,
                extras,
            )
        }
        return options
    }

    override fun k(mode: Int) {
        (primary as MediaCodec).setVideoScalingMode(mode)
    }

    /**
     * Tries an insert through the adapter in primary; on a constraint failure whose message
     * mentions unique, 2067 or 1555, it runs the update adapter in secondary instead. A null
     * message or any other constraint error is rethrown. Each statement goes back to its adapter's
     * j in a finally block, even when the statement fails.
     */
    fun upsert(entity: Any?) {
        try {
            val insertAdapter = primary as q6.c_2
            val statement = insertAdapter.a()
            try {
                insertAdapter.l(statement, entity)
                statement.b()
            } finally {
                insertAdapter.j(statement)
            }
        } catch (e: SQLiteConstraintException) {
            val message = e.message ?: throw e
            if (!message.contains("unique", ignoreCase = true) && !message.contains("2067") &&
                !message.contains("1555")
            ) {
                throw e
            }
            val updateAdapter = secondary as q6.c_2
            val statement = updateAdapter.a()
            try {
                updateAdapter.l(statement, entity)
                statement.e()
            } finally {
                updateAdapter.j(statement)
            }
        }
    }

    /**
     * The running size i drops by the entry's size from f, and c is told the entry was removed,
     * with null as the new value. Returns whether the key was present.
     */
    override fun l(key: n7.b_2): Boolean {
        val cache = secondary as n7.f_2
        val previous = (cache.j as LinkedHashMap<Any?, Any?>).remove(key)
        if (previous != null) {
            cache.i = cache.d() - cache.f(key, previous)
            cache.c(key, previous, null)
        }
        return previous != null
    }

    /**
     * Runs the block under stateLock only while the session is running, has no pending error and
     * its shutdown is not done; otherwise it returns null, just as a block that returns null
     * would.
     */
    fun runIfActive(block: () -> Any?): Any? {
        val session = secondary as TorrentSession
        synchronized(session.stateLock) {
            return if (session.isRunning() && session.pendingError == null && !session.shutdown.isDone()) block() else null
        }
    }

    /**
     * With bit 4 set in metadata.c nothing is added. The wrapper is created on first use, reusing
     * the sequence when it is already Spannable and copying it into a SpannableString otherwise.
     * Returns true either way.
     */
    override fun m(sequence: CharSequence, start: Int, end: Int, metadata: q3.r_2): Boolean {
        if ((metadata.c and 4) > 0) {
            return true
        }
        if (primary == null) {
            primary = q3.u_2(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        val span = q3.s_2(metadata)
        (primary as q3.u_2).setSpan(span, start, end, 33)
        return true
    }

    /**
     * Checks identity, not equality, so an activation that was replaced by another for the same
     * key no longer counts, and neither does a released one.
     */
    fun isActive(key: String, activation: CacheActivation): Boolean {
        val request = (primary as ConcurrentHashMap<String, CacheActivationRequest>)[key]
        return request != null && request.activation === activation && !activation.released
    }

    override fun n(): MediaFormat = (primary as MediaCodec).outputFormat

    /**
     * Leaves out released activations but reads the same counter, so a release without deactivate
     * does not change the version.
     */
    fun activeSnapshot(): Snapshot {
        val version = (secondary as AtomicLong).get()
        val requests = primary as ConcurrentHashMap<String, CacheActivationRequest>
        val active = requests.filter { !it.value.activation.released }
        return Snapshot(version, active.mapValues { it.value.savePath })
    }

    override fun o(value: Any?): Any? = (secondary as (Any?) -> Any?).invoke(value)

    override fun p() {
        (primary as MediaCodec).detachOutputSurface()
    }

    override fun q(index: Int): ByteBuffer? = (primary as MediaCodec).getInputBuffer(index)

    override fun r(surface: Surface) {
        (primary as MediaCodec).setOutputSurface(surface)
    }

    /**
     * On API 30 to 32 the codec is stopped before release. If stop throws, the loudness controller
     * removal and release still run before the exception is rethrown. On API 35 and up the codec
     * leaves the controller through C before release.
     */
    override fun release() {
        val loudnessController = secondary as de.b_2?
        val codec = primary as MediaCodec
        val sdkInt: Int
        try {
            sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 30 && sdkInt < 33) {
                codec.stop()
            }
        } catch (t: Throwable) {
            if (Build.VERSION.SDK_INT >= 35 && loudnessController != null) {
                loudnessController.C(codec)
            }
            codec.release()
            throw t
        }
        if (sdkInt >= 35 && loudnessController != null) {
            loudnessController.C(codec)
        }
        codec.release()
    }

    /**
     * A get on the access-ordered map marks the entry as most recently used, so a lookup also
     * protects it from eviction.
     */
    override fun s(key: n7.b_2): n7.c_2? {
        val entry = ((secondary as n7.f_2).j as LinkedHashMap<Any?, Any?>)[key] as n7.e_2?
        return if (entry != null) n7.c_2(entry.a, entry.b) else null
    }

    /**
     * Stores the holder for build_2 and returns this so calls can be chained.
     */
    override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder {
        secondary = holder
        return this
    }

    /**
     * Stores the service for build and returns this so calls can be chained.
     */
    override fun service(service: Service): ServiceComponentBuilder {
        secondary = service
        return this
    }

    /**
     * Filters the parsed playlist by the stream keys only when there are some; null or empty keys
     * return it unchanged.
     */
    @Throws(IOException::class)
    override fun t(uri: Uri, input: f4.j_2): m4.r_2 {
        val playlist = (primary as w4.n_2).t(uri, input) as m4.r_2
        val streamKeys = secondary as List<*>?
        return if (streamKeys != null && !streamKeys.isEmpty()) playlist.a(streamKeys) as m4.r_2 else playlist
    }

    override fun u(index: Int): ByteBuffer? = (primary as MediaCodec).getOutputBuffer(index)

    /**
     * An empty list does nothing. Each pair is piece index then priority, and the priority is cut
     * to a byte, so values above 127 wrap. The native vector is deleted after use.
     */
    override fun setOrder(list: ArrayList<Pair<Int, Int>>) {
        if (list.isEmpty()) {
            return
        }
        val priorities = int_byte_pair_vector()
        for (pair in list) {
            priorities.add(int_byte_pair(pair.first, pair.second.toByte()))
        }
        ((primary as ae.w_2).h as torrent_handle).prioritize_pieces_ex(priorities)
        priorities.delete()
    }

    override fun x(value: Int): Int = ((secondary as da.d_2).invoke(value) as Number).toInt()

    override fun y(): w4.n_2 = GenericHolder((primary as m4.u_2).y(), 23, secondary as List<*>?)

    /**
     * Entries larger than the limit skip this cache: any older entry for the key is removed and
     * the entry goes to the cache in primary instead. Otherwise the size is added and a replaced
     * entry's size subtracted. Example: limit 100 and total 40, storing 30 in place of a 20 gives
     * 70 and then 50, after which g gets the limit.
     */
    override fun z(key: n7.b_2, image: e7.l_2, extras: Map<String, Any>, size: Long) {
        val cache = secondary as n7.f_2
        val maxSize = cache.h
        val entries = cache.j as LinkedHashMap<Any?, Any?>
        if (size <= maxSize) {
            val entry = n7.e_2(image, extras, size)
            val previous = entries.put(key, entry)
            val currentSize = cache.d()
            cache.i = cache.f(key, entry) + currentSize
            if (previous != null) {
                cache.i = cache.d() - cache.f(key, previous)
                cache.c(key, previous, entry)
            }
            cache.g(cache.h)
            return
        }
        val previous = entries.remove(key)
        if (previous != null) {
            cache.i = cache.d() - cache.f(key, previous)
            cache.c(key, previous, null)
        }
        (primary as d3.f_2).h(key, image, extras, size)
    }

    companion object {
        @JvmStatic
        fun spanGroupIndex(position: Int, spanCount: Int): Int {
            var spanInGroup = 0
            var group = 0
            for (index in 0 until position) {
                spanInGroup++
                if (spanInGroup == spanCount) {
                    group++
                    spanInGroup = 0
                } else if (spanInGroup > spanCount) {
                    group++
                    spanInGroup = 1
                }
            }
            return if (spanInGroup + 1 > spanCount) group + 1 else group
        }
    }
}
