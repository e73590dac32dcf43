/*
 * Holds helpers shared across the TV app: Compose builders for the update-flow and cache-settings
 * dialogs and their buttons, a vertical lazy layout builder, date-string parsing, download window
 * sizing, clamping helpers, tracing helpers and parent-activity lookup. The update dialogs moved to
 * UpdateDialogs (showUpdateState picks a builder by the state's type, and each builder remembers
 * its focus object and display values, then opens its content in a Dialog). parseHttpDate relies on indexOfDelimiter to split its input into
 * tokens. The only shared mutable state is the pair of reflection caches that isTraceEnabled fills
 * on first use below API 29.
 */
package app.ui2

import android.os.Build
import android.os.Trace
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import app.cache.settings.CacheBudgetDialog as BudgetDialog
import app.cache.settings.CacheScreen
import app.cache.settings.CacheSettingsContent
import app.cache.settings.CacheState
import app.cache.settings.ClearCacheDialog as ClearConfirmDialog
import app.cache.settings.ClearState
import app.io.ReadBuffer
import app.cache3.FileLayout
import app.cache3.NetworkEndpoint
import app.cache3.PieceRange
import app.util.IntHashUtils
import app.cache2.CacheBudgetOptions
import app.util2.ClickHandler
import app.content3.SeriesRepository
import app.content3.SourceFetcher
import java.lang.reflect.InvocationTargetException
import java.util.GregorianCalendar
import java.util.Locale

object UiUtils {
    const val ZERO = 0
    /**
     * Cached value of the static Trace.TRACE_TAG_APP field; it stays 0 until isTraceEnabled runs
     * its reflective path once below API 29.
     */
    var traceTagApp: Long = 0L
    /**
     * Cached reflective handle for Trace.isTagEnabled; null means the lookup has not yet
     * succeeded, so each call retries it until it does.
     */
    var isTagEnabledMethod: java.lang.reflect.Method? = null

    @Throws(android.content.pm.PackageManager.NameNotFoundException::class)
    fun getParentActivityName(context: android.content.Context, name: android.content.ComponentName): String? {
        @Suppress("SpellCheckingInspection")
        val metaDataKey = "android.support.PARENT_ACTIVITY"
        val metaFlag = if (Build.VERSION.SDK_INT >= 29) 269222528 else 787072
        @Suppress("SpellCheckingInspection")
        val activityInfo = context.packageManager.getActivityInfo(name, metaFlag)
        // The activity's parentActivityName attribute takes priority; the meta-data key is read
        // only when that attribute is null.
        val parentActivityName = activityInfo.parentActivityName
        if (parentActivityName != null) return parentActivityName

        val metaData = activityInfo.metaData ?: return null
        val parentName = metaData.getString(metaDataKey) ?: return null
        // A name starting with '.' is relative to the calling context's package, so for package
        // p.q the value ".Main" becomes "p.q.Main"; any other name is returned as written.
        if (parentName[0] != '.') return parentName
        return context.packageName + parentName
    }

    fun isTraceEnabled(): Boolean {
        // From API 29 the answer comes from z6.a_2.a(), and the reflective path below is never
        // used.
        if (Build.VERSION.SDK_INT >= 29) return z6.a_2.a()

        try {
            // The field is read before the method is stored, so a non-null isTagEnabledMethod
            // always means traceTagApp is already set; a failed lookup leaves the method null and
            // the next call retries.
            if (isTagEnabledMethod == null) {
                val traceTagAppField = Trace::class.java.getField("TRACE_TAG_APP")
                traceTagApp = traceTagAppField.getLong(null)
                val isTagEnabledMethodLocal = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                isTagEnabledMethod = isTagEnabledMethodLocal
            }
            // isTagEnabled is static, so the receiver is null; the boxed result is cast to
            // Boolean.
            val invocationResult = isTagEnabledMethod!!.invoke(null, traceTagApp)
            return invocationResult as Boolean
        } catch (e: Exception) {
            // A failure thrown inside isTagEnabled itself propagates: a RuntimeException cause is
            // rethrown unchanged and any other cause is wrapped. Lookup or access failures fall
            // through to false, so tracing is treated as off.
            if (e is InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) throw cause
                else throw RuntimeException(cause)
            }
            return false
        }
    }

    // An idle node takes the pass of its nearest non-idle ancestor.
    fun isNodeFixed(node: u1.a0_2): Boolean {
        // Ordinals 1 and 3 return true and ordinals 0 and 2 return false directly. Only ordinal 4
        // moves up to the parent, so a chain of such nodes recurses to the first ancestor with
        // another ordinal, and a parentless node with ordinal 4 throws IllegalArgumentException.
        // Any other ordinal throws ca.t_2.
        return when (IntHashUtils.ordinal(node.F.c)) {
            0 -> false
            1, 3 -> true
            2 -> false
            4 -> {
                val parent = node.s() ?: throw IllegalArgumentException("no parent for idle node")
                isNodeFixed(parent)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    @Composable
    fun applyScrollModifier(
        modifier: Modifier,
        state: v.p_2,
        beyondBoundsInfo: o1.i_2,
        layoutDirection: p2.k_2,
        orientation: p.i0_2,
        enabled: Boolean,
    ): Modifier {
        // When disabled, the modifier is returned untouched and nothing is remembered.
        if (!enabled) return modifier

        // The combined modifier is rebuilt only when one of these keys changes; the literal false
        // is a fixed key.
        val beyondBounds = remember(state, beyondBoundsInfo, false, layoutDirection, orientation) {
            v.o_2(state, beyondBoundsInfo, layoutDirection, orientation)
        }
        return modifier.then(beyondBounds)
    }

    fun parseHttpDate(end: Int, input: String): Long {
        // position starts at the first date character, which skips any leading delimiters.
        var position = indexOfDelimiter(0, end, input, false)
        val m = sa.j_2.m.matcher(input)
        var hour = -1
        var minute = -1
        var second = -1
        var dayOfMonth = -1
        var month = -1
        var year = -1

        while (position < end) {
            // tokenEnd is the first delimiter after the token, so the token spans from position up
            // to tokenEnd.
            val tokenEnd = indexOfDelimiter(position + 1, end, input, true)
            m.region(position, tokenEnd)
            // Each token is tried against the four patterns in order and fills at most one group
            // of fields. A field that is already set is skipped, so the first matching token wins
            // and later duplicates are ignored.
            when {
                // Groups 1 to 3 of the matching pattern are read as hour, minute and second.
                hour == -1 && m.usePattern(sa.j_2.m).matches() -> {
                    hour = Integer.parseInt(m.group(1))
                    minute = Integer.parseInt(m.group(2))
                    second = Integer.parseInt(m.group(3))
                }
                dayOfMonth == -1 && m.usePattern(sa.j_2.l).matches() -> {
                    dayOfMonth = Integer.parseInt(m.group(1))
                }
                month == -1 && m.usePattern(sa.j_2.k).matches() -> {
                    val monthString = m.group(1)
                    val monthPattern = sa.j_2.k
                    // The month pattern lists the months four characters apart.
                    month = monthPattern.pattern().indexOf(monthString.lowercase(Locale.US)) / 4
                }
                year == -1 && m.usePattern(sa.j_2.j_3).matches() -> {
                    year = Integer.parseInt(m.group(1))
                }
            }

            // Delimiters after the token are skipped to find the next token; reaching end stops
            // the loop.
            position = indexOfDelimiter(tokenEnd + 1, end, input, false)
        }

        var parsedYear = year
        // Two-digit years are widened: 70 to 99 become 1970 to 1999 and 0 to 69 become 2000 to
        // 2069, so "94" gives 1994 and "05" gives 2005. A missing year stays -1 and fails the
        // check below.
        if (70 <= parsedYear && parsedYear < 100) {
            parsedYear += 1900
        }
        if (parsedYear in 0..69) {
            parsedYear += 2000
        }
        // Each require throws IllegalArgumentException, so an input that lacks a field or has an
        // out-of-range value, such as hour 24, never reaches the calendar.
        require(parsedYear >= 1601)
        require(month != -1)
        require(dayOfMonth in 1..31)
        require(hour in 0..23)
        require(minute in 0..59)
        require(second in 0..59)

        // Fields are set through their numeric Calendar constants. With lenient mode off, a date
        // that does not exist, such as day 31 in a 30-day month, throws when timeInMillis is
        // computed instead of rolling over.
        val gCal = GregorianCalendar(ta.b_2.e).apply {
            isLenient = false
            set(1, parsedYear)
            set(2, month - 1)
            set(5, dayOfMonth)
            set(11, hour)
            set(12, minute)
            set(13, second)
            set(14, 0)
        }
        return gCal.timeInMillis
    }

    fun computeDownloadRange(layout: FileLayout, offset: Long, baseOffset: Long, limit: Long?): PieceRange {
        val length = layout.fileLengthBytes
        // start is the offset relative to baseOffset, clamped to a valid byte index; a zero-length
        // file gives coerceInLong an empty range, and it throws.
        val start = coerceInLong(offset - baseOffset, 0L, length - 1L)
        // The window scales with limit. No limit, or a non-positive one, gives 50,000,000, and a
        // limit above 10,000,000 gives 600,000,000. Otherwise limit times 60 is clamped between
        // those two values, so 2,000,000 gives 120,000,000 and 500,000 gives the 50,000,000 floor.
        // The multiplication only runs when limit is at most 10,000,000, which keeps the product
        // far from overflow.
        val step = if (limit != null && limit > 0L) {
            if (limit > 10000000L) 600000000L else coerceInLong(limit * 60L, 50000000L, 600000000L)
        } else {
            50000000L
        }
        // end is the window's last byte, cut at the end of the file: length 100,000,000, start
        // 80,000,000 and step 50,000,000 give 80,000,000 + 20,000,000 - 1 = 99,999,999.
        val end = minOf(length - start, step) + start - 1L
        // Both ends are converted to piece indices, so the inclusive result covers every piece the
        // window touches.
        return PieceRange(layout.pieceIndexAt(start), layout.pieceIndexAt(end))
    }

    suspend fun awaitResult(handler: ClickHandler): ReadBuffer {
        // use closes handler after the block, both on success and when readInto throws; the filled
        // buffer is the result.
        return handler.use {
            val buffer = ReadBuffer()
            handler.channel.readInto(buffer)
            buffer
        }
    }

    fun withStep(range: IntRange, step: Int): IntProgression {
        // A non-positive step throws IllegalArgumentException before range is read.
        require(step > 0) { "Step must be positive, was: $step." }
        val first = range.h
        val last = range.i
        // The sign of the new step follows range.j: when j is zero or negative the step is
        // negated, so step 2 gives -2. first and last are copied unchanged.
        val stepResult = if (range.j <= 0) -step else step
        return IntProgression.fromClosedRange(first, last, stepResult)
    }

    fun createIntRange(start: Int, end: Int): IntRange {
        // end is exclusive, so createIntRange(3, 7) covers 3 to 6. At Int.MIN_VALUE the
        // subtraction would wrap to Int.MAX_VALUE, so w9.d_2.k is returned instead.
        if (end <= Int.MIN_VALUE) return IntRange.EMPTY
        return IntRange(start, end - 1)
    }

    @Composable
    fun verticalLazyLayout(
        modifier: Modifier,
        state: u.t_2,
        slots: u.c_2,
        contentPadding: s.r0_2,
        flingBehavior: p.k_2,
        userScrollEnabled: Boolean,
        verticalArrangement: s.g_2,
        horizontalArrangement: s.e_2,
        content: (Any?) -> Unit
    ) {
        // Wrapping content in updated state lets the remembered provider below read the newest
        // lambda without being rebuilt when the caller passes a new one.
        val latestContent = rememberUpdatedState(content)
        // Keyed only on state: the provider is recreated for a new state object, while content
        // changes reach it through latestContent.
        val itemProvider = remember(state) {
            // Both derived states use referential equality, so readers are invalidated only when a
            // computation yields a different instance, not an equal copy.
            val intervalContentState = derivedStateOf(referentialEqualityPolicy(), f0.o_2(latestContent, 2))
            val itemProviderState = derivedStateOf(referentialEqualityPolicy(), a1.z_2(intervalContentState, 7, state))
            // The function reference reads itemProviderState.value on every call, so callers
            // always get the current provider.
            itemProviderState::value
        }
        val semanticState = remember(state, false) {
            u.w_2(state)
        }
        // This scope is tied to the composition and is handed to the measure policy, so coroutines
        // launched in it are cancelled when the layout leaves composition.
        val coroutineScope = rememberCoroutineScope()
        val graphicsContext = v1.g1_2.e.current
        // The measure policy is rebuilt when any key changes; the literals false and true are
        // fixed keys. itemProvider and coroutineScope are not keys because each stays the same for
        // a given state.
        val measurePolicy = remember(
            state,
            slots,
            contentPadding,
            false,
            true,
            horizontalArrangement,
            verticalArrangement,
            graphicsContext
        ) {
            m6.k_2(
                state,
                contentPadding,
                itemProvider,
                slots,
                verticalArrangement,
                horizontalArrangement,
                coroutineScope,
                graphicsContext
            )
        }
        // Fixed to vertical; the same value feeds both the semantics modifier and the scroll
        // modifier, so they agree.
        val orientation = p.i0_2.Vertical
        val semanticsModifier = androidx.compose.foundation.lazy.layout.c_2.a(
            modifier.then(state.i).then(state.j),
            itemProvider,
            semanticState,
            orientation,
            userScrollEnabled
        )
        val beyondBoundsState = remember(state) {
            u.d_2(state)
        }
        // The modifier chain is the semantics modifier, then the result of applyScrollModifier,
        // then state.k.i. That chain goes to ab.d_2.Q together with flingBehavior and the
        // user-scroll flag.
        pc.g0_2.b(
            itemProvider,
            ab.d_2.Q(
                applyScrollModifier(
                    semanticsModifier,
                    beyondBoundsState,
                    state.l,
                    v1.g1_2.l.current,
                    orientation,
                    userScrollEnabled
                ).then(state.k.i),
                state,
                orientation,
                userScrollEnabled,
                flingBehavior,
                state.d
            ),
            state.m,
            measurePolicy
        )
    }

    fun beginTraceSection(sectionName: String) {
        @Suppress("SpellCheckingInspection")
        val marker = if (sectionName.length > 127) sectionName.substring(0, 127) else sectionName
        Trace.beginSection(marker)
    }

    fun minLong(value: Long, max: Long): Long {
        // Applies only an upper bound: values above max become max, and all others, however small,
        // pass through.
        if (value > max) return max
        return value
    }

    fun coerceInDouble(value: Double, min: Double, max: Double): Double {
        // Like the other coerce helpers, this throws IllegalArgumentException when min exceeds
        // max; a value equal to a bound is returned as is.
        if (min > max) {
            throw java.lang.IllegalArgumentException("Cannot coerce value to an empty range: maximum ${max} is less than minimum ${min}.")
        }
        // NaN fails both comparisons, so it is returned unchanged; coerceInFloat behaves the same
        // way.
        return if (value < min) {
            min
        } else {
            if (value > max) max else value
        }
    }

    fun coerceInFloat(value: Float, min: Float, max: Float): Float {
        if (min > max) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum ${max} is less than minimum ${min}.")
        }
        return if (value < min) {
            min
        } else {
            if (value > max) max else value
        }
    }

    fun coerceInInt(value: Int, min: Int, max: Int): Int {
        // Same rule as the other coerce helpers with the check written the other way round;
        // coerceInInt(15, 0, 10) gives 10.
        if (min <= max) {
            return if (value < min) {
                min
            } else {
                if (value > max) max else value
            }
        } else {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum ${max} is less than minimum ${min}.")
        }
    }

    fun coerceInLong(value: Long, min: Long, max: Long): Long {
        if (min > max) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
        } else {
            // coerceInLong(-5, 0, 99) gives 0 and coerceInLong(120, 0, 99) gives 99.
            return if (value < min) {
                min
            } else {
                if (value > max) max else value
            }
        }
    }

    fun coerceInClosedFloat(value: Float, range: ClosedFloatingPointRange<Float>): Comparable<*> {
        val end: Float = range.endInclusive
        val start: Float = range.start
        if (start <= end) {
            // w9.a_2.a is called in both argument orders for each bound. start is returned when
            // the call holds for (value, start) but not for (start, value), end is returned
            // likewise with the roles swapped, and otherwise value itself is returned boxed.
            if (range.lessThanOrEquals(value, start) && !range.lessThanOrEquals(start, value)) return start
            return if (range.lessThanOrEquals(end, value) && !range.lessThanOrEquals(value, end)) end else value
        } else {
            throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
        }
    }

    // Returns the first index whose date-character test differs from [invert].
    fun indexOfDelimiter(start: Int, end: Int, input: String, invert: Boolean): Int {
        var value = start
        while (value < end) {
            val charAt = input[value]
            // The test holds for digits, ASCII letters, ':', control characters other than tab,
            // and characters from DEL upward; space, tab and punctuation such as ',' or '-' fail
            // it. For "Sun, 06", starting at 0 with invert false gives 0, and starting at 1 with
            // invert true gives 3, the comma.
            if ((charAt < ' ' && charAt != '\t' || charAt >= '\u007f'
                        || '0' <= charAt && charAt < ':'
                        || 'a' <= charAt && charAt < '{'
                        || 'A' <= charAt && charAt < '['
                        || charAt == ':') != invert
            ) return value
            ++value
        }
        // If no index matches before end, end is returned, which also ends the caller's loop.
        return end
    }

    fun equalsNullSafe(first: Any?, second: Any?): Boolean {
        // The identity check also makes two nulls equal; a null first value against a non-null
        // second is false, and otherwise the first value's equals decides.
        if (first === second) return true
        if (first == null) return false
        return first == second
    }

    fun getMeasuredChildren(measureScope: s1.o_2): ArrayList<Any> {
        // measureScope must be a u1.k0_2; any other scope throws ClassCastException at this cast.
        val node = (measureScope as u1.k0_2).t0()
        // Evaluated once for the parent node and applied to every child: true takes l() from each
        // child and false takes m().
        val lookahead = isNodeFixed(node)
        val children = node.p()
        // Sized to the child count, and the results keep the children's order.
        val measured = ArrayList<Any>(children.size)
        val size = children.size
        var i = 0
        while (i < size) {
            val child = children[i] as u1.a0_2
            val value = if (lookahead) {
                child.l()
            } else {
                child.m()
            }
            measured.add(value)
            ++i
        }
        return measured
    }

    fun getEpisodeStream(repository: SeriesRepository, seriesId: String, episodeId: String): ac.n_2 {
        // A new SourceFetcher is built on every call, with null for both optional arguments and 0
        // for the last; nothing is cached.
        val fetcher = SourceFetcher(repository, seriesId, episodeId, null, null, 0)
        return ac.n_2(fetcher)
    }

    /**
     * Returns null when name has no parent. The parent is looked up in name's own package, and
     * then its own parent is checked. A parent with no parent of its own gets a launcher intent
     * from makeMainActivity, and any other parent gets a plain intent with only the component set.
     * Either lookup throws NameNotFoundException if the activity cannot be found.
     */
    @Throws(android.content.pm.PackageManager.NameNotFoundException::class)
    fun getParentIntent(context: android.content.Context, name: android.content.ComponentName): android.content.Intent? =
        getParentActivityName(context, name)?.let { parentName ->
            val component = android.content.ComponentName(name.packageName, parentName)
            if (getParentActivityName(context, component) == null) {
                android.content.Intent.makeMainActivity(component)
            } else {
                android.content.Intent().setComponent(component)
            }
        }
}
