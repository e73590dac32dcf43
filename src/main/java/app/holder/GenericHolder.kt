/*
 * Pairs an integer kind with one untyped target object and routes many unrelated operations
 * through that pair, each method casting target to the one type it expects. Which methods are
 * usable depends on the constructor: the fixed-kind constructors and the kind switch install a
 * database accessor, a concurrent stats map, a slot-array multimap, a state flow, a codec, an
 * animation spec, an image loader or a cache store. Calling a method whose cast does not match the
 * current target throws ClassCastException. setMaxSizePercent replaces target, so the methods that
 * relied on the earlier target stop working after it; createSizeLimiter is the one that reads the
 * new value.
 */
package app.holder

import app.lambdas.b0_2
import app.background.j_2
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import app.data.TorrentCacheEntity
import app.data.watch.ThreeArgStatementCallable
import app.data.watch.TorrentCacheDao
import app.data.watch.TorrentCacheLoader
import app.data.watch.UpdateLastPlayedCallable
import app.data.watch.WatchProgressTask
import app.mapper.toCacheRow
import app.cache3.BucketKind
import app.cache3.PiecePriorityChange
import app.repository.CacheRow
import app.cache2.TorrentCacheKey
import app.image.u_2
import app.coroutine.e1_2
import j.a0_2
import app.background.task.o2_2
import java.util.Arrays
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReadWriteLock
import l3.e0
import l3.g0_2
import l3.z_2
import m.c0_2
import m.p_2
import m.r_2
import m.y1_2
import o1.v_2
import o1.w_2
import org.tordelor.database.TordelorDatabase_Impl
import org.tordelor.torrent.libtorrent.TorrentHandleHolder
import org.tordelor.torrent.libtorrent.TrackerStatsCounters
import org.tordelor.torrent.libtorrent.TrackerStatsSnapshot
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.torrent_handle
import app.content.x0_2
import q3.i_2
import r4.o0_2
import r4.p0_2
import s7.n_2
import v1.t_2

class GenericHolder :
    o0_2,
    m.q,
    y1_2,
    n6.d_2,
    n7.h_2,
    o4.m_2
{

    // Kind 15; resolveCacheKey and decideSampledResult both cast target to this u_2.
    constructor(imageLoader: u_2, cache: m4.e_2) {
        kind = 15
        target = imageLoader
    }

    // Creates a fresh container chosen by kind: 24 gives the map behind the tracker-stats methods,
    // 16 the per-id map used by updateTorrentState, 3 a flow that starts at g0_2.b, which
    // updateState treats as replaceable, and any unlisted kind the a0_2 multimap used by putValue,
    // removeValue and removeAllForKey.
    constructor(i: Int) {
        val o2: Any = when (i) {
            2 -> AtomicInteger(0)
            3 -> kotlinx.coroutines.flow.MutableStateFlow(g0_2.b)
            5 -> l4.d_2(5, 1.0f, false, 0)
            16 -> j.m_2(null)
            21 -> HashSet<Any?>()
            24 -> ConcurrentHashMap<Any?, Any?>()
            29 -> wa.k_2(va.e_2.i)
            else -> a0_2()
        }

        kind = i
        target = o2
    }

    // Builds one row of r_2 segments for each gap between consecutive stepUsed entries, so 3 steps
    // give 2 rows; cycleMds needs at least that many entries and x one more.
    constructor(
        cycleMds: IntArray, stepUsed: FloatArray, x: Array<FloatArray>
    ) {
        val transLen = stepUsed.size - 1
        val matrix = arrayOfNulls<Array<r_2?>>(transLen)
        var cycle = 1
        var cyclePos = 1

        // cycle carries over between spans, so a mode-3 span flips relative to whichever of 1 or 2
        // was last set, even when modes 0, 4 or 5 came in between.
        for (j in 0 until transLen) {
            // Arc mode of this span; unknown modes keep the previous one.
            when (cycleMds[j]) {
                0 -> cyclePos = 3
                1 -> {
                    cycle = 1
                    cyclePos = cycle
                }
                2 -> {
                    cycle = 2
                    cyclePos = cycle
                }
                3 -> {
                    // Starting from cycle 1, two mode-3 spans in a row give cyclePos 2 and then 1.
                    if (cycle != 1) {
                        cycle = 1
                    } else cycle = 2
                    cyclePos = cycle
                }
                4 -> cyclePos = 4
                5 -> cyclePos = 5
            }

            // Each row of x holds coordinate pairs; a row of 4 values gives count 2, reading
            // indices 0-1 and 2-3.
            val half = x[j].size / 2
            val count = x[j].size % 2 + half
            val segments = arrayOfNulls<r_2>(count)

            for (k in 0 until count) {
                val i2 = k * 2
                // Every segment reads the same pair indices from row j and row j+1, so x[j + 1]
                // must be at least as long as x[j].
                segments[k] = r_2(
                    cyclePos,
                    stepUsed[j],
                    stepUsed[j + 1],
                    x[j][i2],
                    x[j][i2 + 1],
                    x[j + 1][i2],
                    x[j + 1][i2 + 1]
                )
            }

            matrix[j] = segments
        }
        this.kind = 7
        this.target = matrix
    }

    // Builds i1.g_2 when a p_2 is given and a kind-8 holder otherwise, then wraps the result in
    // a6.b_2, which d, j, k and q delegate to.
    constructor(
        key: Float,
        value: Float,
        cookieKey: p_2?
    ) {
        val i: Any = if (cookieKey != null) {
            i1.g_2(key, value, cookieKey)
        } else {
            GenericHolder(key, value)
        }
        kind = 10
        this.target = a6.b_2(i)
    }

    constructor(key: Float, value: Float) {
        // Kind 8; get() returns this one c0_2 for every index.
        val spec = c0_2(key, value, 0.01f)
        kind = 8
        target = spec
    }

    // Target must be the e1_2 flow that updateState writes to.
    fun getState(): e0 {
        return (target as e1_2).value as e0
    }

    // Returns an already-finished l2.l_2(true) when b() reports 1; otherwise returns loaded, which
    // the registered callback completes later.
    fun subscribeLatest(): o2_2 {
        val emojiCompat = i_2.a()
        if (emojiCompat.b() == 1) {
            return l2.l_2(true)
        }

        val loaded = j0.d_2.N(false, j0.t0_2.m)
        val callback = l2.h_2(
            loaded,
            this
        )

        (emojiCompat.a as ReadWriteLock).writeLock().lock()
        // Checking c and then adding or posting happens under the write lock, so a change of c
        // cannot slip between the check and the registration and leave the callback never run.
        try {
            if (emojiCompat.c != 1 && emojiCompat.c != 2) {
                emojiCompat.b.add(callback)
            } else {
                // Already finished loading: report the result on the handler.
                val handler = emojiCompat.d
                val state = emojiCompat.c
                val callbacks = Arrays.asList(callback)
                handler.post(q3.g_2(callbacks, state, null))
            }
        } finally {
            (emojiCompat.a as ReadWriteLock).writeLock().unlock()
        }
        return loaded
    }

    override fun D(w: Long) {
    }

    // Runs the three-part key query in mode 0; only a count of exactly 1 returns true, so 0 and
    // any count above 1 both give false.
    suspend fun checkCacheEntry(cacheKey: TorrentCacheKey): Boolean {
        val dao = target as TorrentCacheDao
        val count = x0_2.o(
            dao.db as TordelorDatabase_Impl,
            ThreeArgStatementCallable(
                dao,
                cacheKey.component1(),
                cacheKey.component2(),
                cacheKey.component3(),
                0
            )
        )
        return (count as Number).toInt() == 1
    }

    // Both 0.0 and 1.0 pass; values outside that range throw IllegalArgumentException before
    // target is touched.
    fun setMaxSizePercent(value: Double, context: Context) {
        require(value in 0.0..1.0) { "percent must be in the range [0.0, 1.0]." }
        target = n7.a_2(value, context)
    }

    override fun G(): Set<*> {
        return emptySet<Any?>()
    }

    // Returns null when no keyer yields a key; a request-supplied key skips the keyers and all
    // size handling.
    fun resolveCacheKey(
        data: s7.g_2,
        mappedData: Any?,
        options: n_2,
        fetcherFactory: e7.g_2
    ): n7.b_2? {
        val customCacheKey = data.d
        val extraCacheKeyData = data.e

        // Use the value set in the request (if any) as the cache key.
        if (customCacheKey != null) {
            return n7.b_2(customCacheKey, extraCacheKeyData)
        }

        // Otherwise, generate a cache key.
        val keyers = (target as u_2).d.c
        val size = keyers.size
        var key: String? = null
        var index = 0
        while (index < size) {
            val entry = keyers[index] as Pair<*, *>
            val keyer = entry.first as l7.a_2
            if ((entry.second as kotlin.jvm.internal.e_2).d(mappedData)) {
                key = when (keyer.a) {
                    0 -> {
                        val uri = mappedData as e7.c0_2
                        // Only android.resource URIs get a key here; it appends uiMode masked with
                        // 0x30, so uiMode 33 gives "uri:32" and a change in those bits gives a
                        // different key.
                        if (uri.c == "android.resource") {
                            val configuration = options.a.resources.configuration
                            "$uri:${configuration.uiMode and 0x30}"
                        } else {
                            null
                        }
                    }

                    1 -> {
                        val uri = mappedData as e7.c0_2
                        val scheme = uri.c
                        // Reads as (scheme set and not "file") or e missing, so only file or
                        // scheme-less URIs with an e value continue.
                        if (scheme != null && scheme != "file" || uri.e == null) {
                            null
                        } else if (uri.c == "file" && e7.p_2.g(uri).firstOrNull() == "android_asset" ||
                            !(e7.p_2.e(options, s7.h_2.b) as Boolean)
                        ) {
                            null
                        } else {
                            val path = e7.p_2.f(uri)
                            if (path != null) {
                                val fileSystem = options.f
                                // Appending the file's last-modified value, such as "uri-12345",
                                // makes a changed file produce a new key.
                                val lastModified = fileSystem.i(be.h_2.u(path, false)).f
                                "$uri-$lastModified"
                            } else {
                                null
                            }
                        }
                    }

                    else -> (mappedData as e7.c0_2).a
                }
                if (key != null) {
                    break
                }
            }
            index += 1
        }

        if (key == null) return null

        // The size entry written here is what decideSampledResult later compares against the
        // requested size.
        val extras = extraCacheKeyData.toMutableMap()
        if ((e7.p_2.d(data, s7.i_2.a) as List<*>).isNotEmpty()) {
            extras.put("coil#size", options.b.toString())
        }

        return n7.b_2(key, extras)
    }

    /** Returns a snapshot of the tracker counters of a torrent, or zeros if none were recorded. */
    fun getTorrentStats(infoHashHex: String): TrackerStatsSnapshot {
        // Lowercasing with Locale.ROOT makes "ABC" and "abc" share one entry regardless of device
        // locale, matching getOrCreateStats.
        val key: String = infoHashHex.lowercase(java.util.Locale.ROOT)
        val stats: TrackerStatsCounters = (target as ConcurrentHashMap<String, TrackerStatsCounters>)[key]
            ?: return TrackerStatsSnapshot(0L, 0L, 0L, 0L)
        return TrackerStatsSnapshot(
            stats.requestsSent.get(),
            stats.requestsFailed.get(),
            stats.peersReturned.get(),
            stats.manualAnnouncesRefused.get()
        )
    }

    // Only the call that brings manager.y down to zero or below does the work; with y at 2, the
    // first call just decrements and the second builds the alert array.
    fun flushPendingTorrents() {
        val manager = target as l4.k_2
        --manager.y

        if (manager.y > 0) return

        // The first pass only counts alerts so the array can be sized exactly; the second pass
        // copies them. s.w() runs before every read of s.P.
        var numAlerts = 0
        for (s in manager.A) {
            s.w()
            numAlerts += s.P.a
        }

        val allAlerts = arrayOfNulls<a4.e1_2>(numAlerts)
        var index = 0
        for (s in manager.A) {
            s.w()
            val alertSize = s.P.a

            for (i in 0 until alertSize) {
                s.w()
                allAlerts[index++] = s.P.a(i)
            }
        }
        // z must be set before x.g is notified, since the notification passes the whole manager.
        manager.z = r4.t0_2(allAlerts)
        manager.x.g(manager)
    }

    // The signal is never cancelled here; loader mode 1 is used for this query and mode 0 for the
    // last-played one.
    suspend fun getPendingDeleteTorrents(): List<CacheRow> {
        val dao = target as TorrentCacheDao
        val query = q6.n_2.l(0, "SELECT * FROM torrent_cache WHERE pendingDelete = 1")
        val signal = CancellationSignal()
        val entities = x0_2.n(
            dao.db as TordelorDatabase_Impl,
            signal,
            TorrentCacheLoader(dao, query, 1)
        ) as Iterable<TorrentCacheEntity>
        return entities.map { it.toCacheRow() }
    }

    // For each pointer in status.j_3, emits a change whose previous values come from the record
    // kept from the last call, or from the pointer itself when there is none.
    fun updateTorrentState(
        status: m4.e_2,
        stateUpdate: t_2
    ): b0_2 {
        val previousData = this.target as j.m_2
        val pointers = status.j_3 as List<*>
        val changes = j.m_2(pointers.size)
        val size = pointers.size
        for (index in 0 until size) {
            val pointer = pointers[index] as w_2
            val id = pointer.a
            val previous = previousData.b(id) as v_2?
            val previousTime: Long
            val previousPosition: Long
            val previousDown: Boolean
            // With no stored record, previous time and position equal the current ones and
            // previous down is false.
            if (previous == null) {
                previousTime = pointer.b
                previousPosition = pointer.d
                previousDown = false
            } else {
                previousTime = previous.a
                previousDown = previous.c
                // A stored position is passed through stateUpdate.F before use, while the stored
                // time and down flag are used unchanged.
                previousPosition = stateUpdate.F(previous.b)
            }
            val changeId = pointer.a
            changes.d(
                o1.u_2(
                    changeId,
                    pointer.b,
                    pointer.d,
                    pointer.e,
                    pointer.f,
                    previousTime,
                    previousPosition,
                    previousDown,
                    pointer.g,
                    pointer.i,
                    pointer.j_3,
                    pointer.k
                ),
                changeId
            )
            // Only pointers that are down are remembered for the next call; a released pointer's
            // record is removed, so its next appearance starts fresh.
            val down = pointer.e
            if (down) {
                previousData.d(v_2(pointer.b, pointer.c, down), id)
            } else {
                previousData.f(id)
            }
        }
        return b0_2(changes, status)
    }

    // Each key holds either one value or a j.e0 collection; returns false for a missing key or a
    // value that does not match.
    fun removeValue(key: Any?, value: Any?): Boolean {
        val set = this.target as a0_2
        val indexValue: Any = set.e(key) ?: return false

        if (indexValue is j.e0) {
            val removeResult = indexValue.j(value)
            // A key whose collection becomes empty is removed entirely.
            if (removeResult && indexValue.g()) {
                set.g(key)
            }
            return removeResult
        }

        // A single value is matched with ==, that is equals(), whereas removeAllForKey matches
        // single values by identity.
        if (indexValue == value) {
            set.g(key)
            return true
        }
        return false
    }

    /** Removes [value] from the entries of every key, dropping entries left empty. */
    fun removeAllForKey(value: Any?) {
        val map = this.target as a0_2
        val metadata = map.a
        // Metadata words hold eight one-byte slot markers each; scanning stops at size - 2, so
        // with 3 words only words 0 and 1 are read.
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var slot = metadata[i]
                // Skip groups of eight slots that contain no full slot.
                if ((slot.inv() shl 7) and slot and -9187201950435737472L != -9187201950435737472L) {
                    // For i below lastIndex this gives 8; at i == lastIndex, (0).inv() ushr 31 is
                    // 1, giving 7.
                    val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
                    for (bit in 0 until bitCount) {
                        // A marker byte below 128 marks a full slot.
                        if ((slot and 0xffL) < 128L) {
                            val index = (i shl 3) + bit
                            val current = map.c[index]
                            val remove = if (current is j.e0) {
                                current.j(value)
                                current.g()
                            } else {
                                // Single values are compared by identity, so an equal but distinct
                                // object is kept.
                                current === value
                            }
                            if (remove) {
                                map.h(index)
                            }
                        }
                        slot = slot shr 8
                    }
                    // A group shorter than 8 is the final one, so the scan ends there.
                    if (bitCount != 8) {
                        return
                    }
                }
                if (i == lastIndex) {
                    return
                }
                i++
            }
        }
    }

    // Runs UpdateLastPlayedCallable with newSize and the three key parts; true only when the count
    // is exactly 1.
    suspend fun checkCacheSize(
        cacheKey: TorrentCacheKey,
        newSize: Long
    ): Boolean {
        val dao = target as TorrentCacheDao
        val count = x0_2.o(
            dao.db as TordelorDatabase_Impl,
            UpdateLastPlayedCallable(
                dao,
                newSize,
                cacheKey.component1(),
                cacheKey.component2(),
                cacheKey.component3()
            )
        )
        return (count as Number).toInt() == 1
    }

    // Compare-and-set loop: k succeeds only if the value is still currentValue, and a lost race
    // recomputes from the new value. With l3.c_2 at level 2, an update to level 3 replaces it and
    // an update to level 2 keeps it.
    fun updateState(newState: e0) {
        val stateFlow = target as e1_2
        while (true) {
            val currentValue = stateFlow.value
            val currentState = currentValue as e0
            // Idle states are always replaced; l3.c_2 only by a higher level, l3.x_2 never.
            val nextState = if (currentState is z_2 || currentState == g0_2.b) {
                newState
            } else when (currentState) {
                is l3.c_2 -> if (newState.a <= currentState.a) currentState else newState
                is l3.x_2 -> currentState
                else -> throw NoWhenBranchMatchedException()
            }
            if (stateFlow.k(currentValue, nextState)) {
                return
            }
        }
    }

    suspend fun insertTorrentCache(entity: CacheRow) {
        val i = this.target as TorrentCacheDao
        // The nine components are copied in order, so the entity constructor must list its fields
        // in the same order as CacheRow.
        val row = TorrentCacheEntity(
            entity.component1(),
            entity.component2(),
            entity.component3(),
            entity.component4(),
            entity.component5(),
            entity.component6(),
            entity.component7(),
            entity.component8(),
            entity.component9()
        )
        x0_2.o(
            i.db as TordelorDatabase_Impl,
            WatchProgressTask(i, 0, row)
        )
    }

    override fun a(): Boolean {
        target as a6.b_2
        return false
    }

    override fun b(b: Bundle) {
        // Passes the bundle straight to MediaCodec.setParameters.
        val codec = target as MediaCodec
        codec.setParameters(b)
    }

    override fun c(index: Int, pos: g4.b_2, offset: Long, key: Int) {
        val codec = target as MediaCodec
        // Buffer offset is always 0; pos.i is the crypto info, offset is passed as presentation
        // time in microseconds and key as flags.
        codec.queueSecureInputBuffer(index, 0, pos.i, offset, key)
    }

    override fun clear() = Unit

    // d, j, k and q only work on a target of type a6.b_2, which the three-argument constructor
    // creates.
    override fun d(initialValue: p_2, targetValue: p_2, initialVelocity: p_2): Long {
        val a6 = target as a6.b_2
        return a6.d(initialValue, targetValue, initialVelocity)
    }

    override fun e(): Long = 0L

    override fun f(index: Int, size: Int, offset: Long, key: Int) {
        val codec = target as MediaCodec
        // Same argument mapping as c: offset 0, then size, presentation time and flags.
        codec.queueInputBuffer(index, 0, size, offset, key)
    }

    override fun flush() = Unit

    // index is ignored; kind 8 returns its c0_2 spec.
    override fun get(index: Int): m.b0_2 {
        val spec = target

        return when (kind) {
            8 -> spec as c0_2
            else -> spec as m.b0_2
        }
    }

    override fun h(): Long = 0L

    override fun i() = Unit

    override fun j(playTimeNanos: Long, initialValue: p_2, targetValue: p_2, initialVelocity: p_2): p_2 {
        val a6 = target as a6.b_2
        return a6.j(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun k(playTimeNanos: Long, initialValue: p_2, targetValue: p_2, initialVelocity: p_2): p_2 {
        val a6 = target as a6.b_2
        return a6.k(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun l(key: n7.b_2): Boolean = false

    // operations is not read; only manager.x is told about the target manager.
    override fun n(operations: p0_2) {
        val i = target as l4.k_2
        val manager = i.x
        manager.n(i)
    }

    // Turns a profile-install result code into a name for logging; codes without a case, such as
    // 9, get an empty message.
    override fun o(result: Int, cause: Any?) {
        val diagnosticCode =
            when (result) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }

        // Only codes 6, 7 and 8 are logged, and for them cause must be a Throwable or null, or the
        // cast throws.
        if (result == 6 || result == 7 || result == 8
        ) {
            Log.e(
                "ProfileInstaller",
                diagnosticCode,
                cause as Throwable?
            )
        }
        val receiver =
            target as ProfileInstallReceiver
        // BroadcastReceiver.setResultCode hands the raw code back to the broadcast sender.
        receiver.setResultCode(result)
    }

    override fun q(initialValue: p_2, targetValue: p_2, initialVelocity: p_2): p_2 {
        val a6 = target as a6.b_2
        return a6.q(initialValue, targetValue, initialVelocity)
    }

    // d(key) gives the slot index, or a negative number whose inverse is the insertion slot: -4
    // means insert at 3.
    fun putValue(key: Any?, value: Any?) {
        val set = this.target as a0_2
        val d = set.d(key)
        val isEmpty = d < 0
        val existing: Any? = if (isEmpty) null else set.c[d]
        var newValue = value
        if (existing != null) {
            if (existing is j.e0) {
                existing.a(value)
                newValue = existing
            } else if (existing !== value) {
                val values = j.e0()
                values.a(existing)
                values.a(value)
                newValue = values
            } else {
                newValue = existing
            }
        }
        if (isEmpty) {
            val insertIndex = d.inv()
            set.b[insertIndex] = key
            set.c[insertIndex] = newValue
            return
        }
        set.c[d] = newValue
    }

    override fun s(key: n7.b_2): n7.c_2? = null

    override fun shutdown() = Unit

    override fun start() = Unit

    // Does nothing for a negative firstPiece or when no Default-bucket change lies past
    // firstPiece. runCatching discards any exception from the handle, and set_sequential_range
    // runs only when handle.m() is true.
    fun setSequentialRange(firstPiece: Int, written: List<PiecePriorityChange>) {
        if (firstPiece < 0) return
        if (!written.any { it.bucket == BucketKind.Default && it.piece > firstPiece }) {
            return
        }
        val handle = (this.target as TorrentHandleHolder).handle
        runCatching {
            if (handle.m()) {
                (handle.h as torrent_handle).set_sequential_range(firstPiece)
            }
        }
    }

    suspend fun getTorrentsByLastPlayed(): List<CacheRow> {
        val dao = target as TorrentCacheDao
        // Rows come oldest lastPlayedAtMs first.
        val query = q6.n_2.l(0, "SELECT * FROM torrent_cache ORDER BY lastPlayedAtMs ASC")
        val signal = CancellationSignal()
        val entities = x0_2.n(
            dao.db as TordelorDatabase_Impl,
            signal,
            TorrentCacheLoader(dao, query, 0)
        ) as Iterable<TorrentCacheEntity>
        return entities.map { it.toCacheRow() }
    }

    // Needs setMaxSizePercent to have run first, or error() throws IllegalStateException.
    fun createSizeLimiter(): n7.d_2 {
        val weakMemoryCache = d3.f_2(4, 0.toByte())
        val maxSizeBytesFactory =
            this.target as n7.a_2? ?: error("maxSizeBytesFactory == null")
        val maxSize = (maxSizeBytesFactory.invoke() as Number).toLong()
        // A size of 0 or less uses a kind-13 holder whose l and s report no entry and whose z
        // writes only to the weak cache.
        val store: n7.h_2 = if (maxSize > 0L) {
            m4.e_2(maxSize, weakMemoryCache)
        } else {
            GenericHolder(13, weakMemoryCache)
        }
        return n7.d_2(store, weakMemoryCache)
    }

    fun getOrCreateStats(infoHashHex: String): TrackerStatsCounters {
        val key: String = infoHashHex.lowercase(java.util.Locale.ROOT)
        val map: ConcurrentHashMap<String, TrackerStatsCounters> =
            (target as ConcurrentHashMap<String, TrackerStatsCounters>)
        // getOrPut on a ConcurrentHashMap inserts with putIfAbsent, so concurrent callers for one
        // hash end up with the same stored counters.
        return map.getOrPut(key) { TrackerStatsCounters() }
    }

    // Same as checkCacheEntry but in mode 1.
    suspend fun checkCacheExists(cacheKey: TorrentCacheKey): Boolean {
        val dao = target as TorrentCacheDao
        val count = x0_2.o(
            dao.db as TordelorDatabase_Impl,
            ThreeArgStatementCallable(
                dao,
                cacheKey.component1(),
                cacheKey.component2(),
                cacheKey.component3(),
                1
            )
        )
        return (count as Number).toInt() == 1
    }

    // Returns the memory-cache entry only when the cached image suits this request; null when the
    // policy forbids reading, the key is absent, or the size check fails.
    fun decideSampledResult(
        request: s7.g_2,
        key: n7.b_2,
        size: t7.h_2,
        scale: t7.g_2
    ): n7.c_2? {
        val memoryCachePolicy = request.j
        val precision = request.r
        if (!memoryCachePolicy.h) {
            return null
        }

        val memoryCache = (target as u_2).d()
        val cacheValue = memoryCache?.a(key) ?: return null
        val image = cacheValue.a
        val bitmapImage = image as? e7.a_2

        var valid = false
        // A hardware bitmap can't be reused when the request does not allow hardware bitmaps.
        val hardwareRejected = bitmapImage != null &&
            (bitmapImage.a.config ?: Bitmap.Config.ARGB_8888) == Bitmap.Config.HARDWARE &&
            !(e7.p_2.d(request, s7.i_2.h) as Boolean)
        if (!hardwareRejected) {
            // When the key recorded a size, only an exact string match with the requested size
            // counts.
            val cachedSize = key.b["coil#size"] as String?
            if (cachedSize != null) {
                if (cachedSize == size.toString()) {
                    valid = true
                }
            } else {
                // A missing flag counts as not sampled, and an unsampled image is accepted when
                // the size is t7.h_2.c or the precision is INEXACT.
                val isSampled = cacheValue.b["coil#is_sampled"] as? Boolean ?: false
                if (isSampled || size != t7.h_2.c && precision != t7.d_2.INEXACT) {
                    val srcWidth = image.b()
                    val srcHeight = image.a()
                    val maxSize = if (image is e7.a_2) {
                        e7.p_2.d(request, s7.h_2.a) as t7.h_2
                    } else {
                        t7.h_2.c
                    }
                    val requestedWidth = (size.a as? t7.a_2)?.a ?: Int.MAX_VALUE
                    val dstWidth = Math.min(requestedWidth, (maxSize.a as? t7.a_2)?.a ?: Int.MAX_VALUE)
                    val requestedHeight = (size.b as? t7.a_2)?.a ?: Int.MAX_VALUE
                    val dstHeight = Math.min(requestedHeight, (maxSize.b as? t7.a_2)?.a ?: Int.MAX_VALUE)
                    var multiplier = dstWidth.toDouble() / srcWidth
                    val heightPercent = dstHeight.toDouble() / srcHeight
                    // If either target dimension is unbounded, FIT is used whatever scale was
                    // passed.
                    val scaleToUse = if (dstWidth != Int.MAX_VALUE && dstHeight != Int.MAX_VALUE) {
                        scale
                    } else {
                        t7.g_2.FIT
                    }
                    // Example: source 200x100, target 100x100, so the ratios are 0.5 and 1.0.
                    // Ordinal 0 takes the larger ratio, 1.0, with difference 0 and is valid.
                    // Ordinal 1 takes 0.5 with difference 100, so it is valid only under precision
                    // ordinal 1, which allows ratios up to 1.0.
                    val difference = when (scaleToUse.ordinal) {
                        0 -> if (multiplier > heightPercent) {
                            Math.abs(dstWidth - srcWidth)
                        } else {
                            multiplier = heightPercent
                            Math.abs(dstHeight - srcHeight)
                        }
                        1 -> if (multiplier < heightPercent) {
                            Math.abs(dstWidth - srcWidth)
                        } else {
                            multiplier = heightPercent
                            Math.abs(dstHeight - srcHeight)
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // A difference of at most one pixel is always accepted.
                    valid = if (difference > 1) {
                        when (precision.ordinal) {
                            0 -> multiplier == 1.0
                            1 -> multiplier <= 1.0
                            else -> throw NoWhenBranchMatchedException()
                        }
                    } else {
                        true
                    }
                } else {
                    valid = true
                }
            }
        }
        return if (valid) cacheValue else null
    }

    // Target must be the d3.f_2 weak cache; createSizeLimiter sets this up for kind 13.
    override fun z(key: n7.b_2, image: e7.l_2, extras: Map<*, *>, size: Long) {
        val f = target as d3.f_2
        f.h(key, image, extras, size)
    }
}
