/*
 * Holds the ordering and labelling rules for a show's playback sources (torrent candidates and an
 * HLS stream), along with small helpers used around them. The helpers cover codec support, dialog
 * hosting, lazy-list index lookup, OkHttp protocol parsing, aligned piece search, watch-progress
 * syncing and number parsing. orderCandidates delegates to orderSources, which builds on
 * findPinnedCandidate and qualityRows. searchAligned wraps findFirstAligned. Dialog hosts its
 * content through DialogLayout. The companion helpers keep no state between calls; only subclasses
 * implement the two abstract callbacks.
 */
package app.content

import android.view.View
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.node.requireOwner
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWrapper
import app.anime.Media
import app.anime.Movie
import app.anime.ParsedVideoInfo
import app.anime.Series
import app.anime.SeriesStatus
import app.anime.SourcePriority
import app.anime.TorrentCandidate
import app.codec.isHdr10Playable
import app.codec.isNativePlayable
import app.data.WatchProgressEntity
import app.data.watch.WatchProgressDao
import app.format.VideoFormat
import app.preparation.CandidateSupport
import app.preparation.DeviceCodecSupport
import app.preparation.HdrType
import app.search.SearchResult
import app.torrent.PieceBitmaps
import okhttp3.Protocol
import org.tordelor.torrent.libtorrent.PieceFilterPredicate
import java.io.IOException
import java.io.Serializable
import java.util.Collections
import java.util.UUID

abstract class SourceUtils {

    abstract fun onError(error: Throwable)

    abstract fun onPieceBitmaps(bitmaps: PieceBitmaps)

    companion object {

        /**
         * Orders torrent candidates by [priority]; a pinned candidate goes first, then the
         * candidate with [preferredId] unless quality ordering would put it below the best one.
         */
        @JvmStatic
        fun orderCandidates(
            priority: SourcePriority,
            candidates: List<TorrentCandidate>,
            preferredId: String?,
            selection: SourceSelection?
        ): List<TorrentCandidate> {
            // A pinned candidate is taken out and the rest is ordered with a null selection, so
            // the recursion cannot pin again.
            val pinned = findPinnedCandidate(candidates, selection)
            if (pinned != null) {
                return listOf(pinned) + orderCandidates(priority, candidates - pinned, preferredId, null)
            }
            // With no HLS source, orderSources yields only ShowSource.Torrent entries, so the cast
            // holds.
            val ordered = orderSources(priority, null, candidates, null).map { (it as ShowSource.Torrent).candidate }
            val preferred = ordered.firstOrNull { it.id == preferredId }
            // When candidates is empty, preferred is null, so first() is never reached. Under
            // Quality priority the preferred candidate is promoted only if it shares the top
            // quality: best 1080p with preferred 720p returns ordered unchanged, while preferred
            // 1080p moves to the front. Under any other priority a found preferred candidate
            // always leads.
            if (preferred == null ||
                priority == SourcePriority.Quality && qualityOf(preferred) != qualityOf(ordered.first())
            ) {
                return ordered
            }
            return listOf(preferred) + (ordered - preferred)
        }

        // Movies with a year of 0 or less get an empty label. For series, an end year that differs
        // from the start gives "start–end" with an en dash, and an ongoing series with no end year
        // gives "start–...". Anything else shows the start year alone.
        @JvmStatic
        fun yearLabel(media: Media): String = when (media) {
            is Movie -> media.year.takeIf { it > 0 }?.toString() ?: ""
            is Series -> {
                val start = media.startYear
                val end = media.endYear
                when {
                    start <= 0 -> ""
                    end != null && end != start -> "$start\u2013$end"
                    end == null && media.status == SeriesStatus.ONGOING -> "$start\u2013..."
                    else -> start.toString()
                }
            }
        }

        // The window wrapper is built once per view and density; content is read through
        // rememberUpdatedState, so recomposing with a new lambda updates the dialog without
        // recreating it. dialogId is saveable, so it survives state restoration.
        @Composable
        @JvmStatic
        fun Dialog(
            onDismissRequest: () -> Unit,
            properties: DialogProperties = DialogProperties(),
            content: @Composable () -> Unit
        ) {
            val view = LocalView.current
            val density = LocalDensity.current
            val layoutDirection = LocalLayoutDirection.current
            val composition = rememberCompositionContext()
            val currentContent by rememberUpdatedState(content)
            val dialogId = rememberSaveable { UUID.randomUUID() }
            // A change of view or density builds a new wrapper; the DisposableEffect keyed on it
            // then dismisses and disposes the old one.
            val dialog = remember(view, density) {
                DialogWrapper(onDismissRequest, properties, view, layoutDirection, density, dialogId).apply {
                    dialogLayout.apply {
                        setParentCompositionContext(composition)
                        // The lambda reads currentContent rather than content, so it always draws
                        // the newest content.
                        this.content = { DialogLayout(Modifier) { currentContent() } }
                        shouldCreateCompositionOnAttachedToWindow = true
                        // parentContext was set just above, so this check guards
                        // ensureCompositionCreated against a missing parent.
                        check(parentContext != null || isAttachedToWindow) {
                            "createComposition requires either a parent reference or the View to be attached" +
                                "to a window. Attach the View or call setParentCompositionReference."
                        }
                        ensureCompositionCreated()
                    }
                }
            }
            // Shown when it enters the composition; leaving dismisses the window and disposes its
            // composition.
            DisposableEffect(dialog) {
                dialog.show()
                onDispose {
                    dialog.dismiss()
                    dialog.disposeComposition()
                }
            }
            // Runs after every successful recomposition, pushing the latest callback, properties
            // and layout direction into the existing window.
            SideEffect {
                dialog.updateParameters(onDismissRequest, properties, layoutDirection)
            }
        }

        @Composable
        @JvmStatic
        fun DialogLayout(modifier: Modifier, content: @Composable () -> Unit) {
            // Every child gets the incoming constraints, and the layout takes the largest child
            // width and height, or the minimum constraints with no children. Children of 100x40
            // and 60x80 give 100x80, all stacked at the start-top corner.
            Layout(content = content, modifier = modifier) { measurables, constraints ->
                val placeables = measurables.map { it.measure(constraints) }
                val width = placeables.maxOfOrNull { it.width } ?: constraints.minWidth
                val height = placeables.maxOfOrNull { it.height } ?: constraints.minHeight
                layout(width, height) {
                    placeables.forEach { it.placeRelative(0, 0) }
                }
            }
        }

        @JvmStatic
        fun candidateSupport(candidates: List<TorrentCandidate>, codecs: DeviceCodecSupport): List<CandidateSupport> {
            // True when the device lists no Dolby Vision profiles.
            val empty = codecs.dolbyVision.profiles.isEmpty()
            return candidates.map { candidate ->
                val dolbyVision = isDolbyVision(candidate.videoInfo)
                // Arguments in order: id, whether the video is Dolby Vision, whether it is Dolby
                // Vision and the device lists any profile, whether hdrFormat is non-blank, and
                // always HdrType.Unknown here.
                CandidateSupport(
                    candidate.id,
                    dolbyVision,
                    dolbyVision && !empty,
                    !candidate.videoInfo?.hdrFormat.isNullOrBlank(),
                    HdrType.Unknown
                )
            }
        }

        /** The candidate named by a torrent selection, if it has a file. */
        @JvmStatic
        fun findPinnedCandidate(candidates: List<TorrentCandidate>, selection: SourceSelection?): TorrentCandidate? {
            // Only a TorrentSelection pins; a candidate whose id matches but has no file is not
            // pinned.
            val sourceId = (selection as? TorrentSelection)?.sourceId ?: return null
            return candidates.firstOrNull { it.id == sourceId && it.file != null }
        }

        // Trims and ignores case, so " dolby vision " matches; null info or format gives false.
        @JvmStatic
        fun isDolbyVision(info: ParsedVideoInfo?): Boolean =
            info?.hdrFormat?.trim()?.equals("Dolby Vision", ignoreCase = true) == true

        // An IntArray is widened into a new array, a LongArray is returned as the same instance,
        // and any other value gives null.
        @JvmStatic
        fun asLongArray(value: Serializable?): LongArray? = when (value) {
            is IntArray -> LongArray(value.size) { value[it].toLong() }
            is LongArray -> value
            else -> null
        }

        // The HDR10 check is tried before the native one, so a format passing both reports Hdr10.
        @JvmStatic
        fun hdrType(format: VideoFormat?, codecs: DeviceCodecSupport): HdrType {
            if (format == null) return HdrType.Unknown
            if (isHdr10Playable(format, codecs)) return HdrType.Hdr10
            if (isNativePlayable(format, codecs)) return HdrType.Native
            return HdrType.Unknown
        }

        @JvmStatic
        fun findIndexByKey(lastKnownIndex: Int, key: Any?, itemProvider: LazyLayoutItemProvider): Int {
            // A null key or an empty provider keeps the last known index unchanged.
            if (key == null || itemProvider.itemCount == 0) return lastKnownIndex
            // Fast path: the key still sits at its old index, so no lookup is needed.
            if (lastKnownIndex < itemProvider.itemCount && key == itemProvider.getKey(lastKnownIndex)) {
                return lastKnownIndex
            }
            val index = itemProvider.getIndex(key)
            // A key no longer in the provider falls back to the last known index.
            if (index != -1) return index
            return lastKnownIndex
        }

        // Maps the identifier strings of OkHttp's Protocol values back to the enum. Matching is
        // exact and case-sensitive, and an unknown name is thrown as an IOException so callers
        // handle it as an I/O failure.
        @JvmStatic
        @Throws(IOException::class)
        fun parseProtocol(protocol: String): Protocol = when (protocol) {
            "http/1.0" -> Protocol.HTTP_1_0
            "http/1.1" -> Protocol.HTTP_1_1
            "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
            "h2" -> Protocol.HTTP_2
            "spdy/3.1" -> Protocol.SPDY_3
            "quic" -> Protocol.QUIC
            else -> throw IOException("Unexpected protocol: $protocol")
        }

        /** Shorter side of a rectangle given as left, top, right, bottom. */
        @JvmStatic
        fun minSide(bounds: IntArray): Int = minOf(bounds[2] - bounds[0], bounds[3] - bounds[1])

        // Every HLS source shares the key "hls"; torrents are keyed by candidate id.
        @JvmStatic
        fun sourceKey(source: ShowSource): String = when (source) {
            is ShowSource.Hls -> "hls"
            is ShowSource.Torrent -> source.candidate.id
        }

        /**
         * Binary search for the smallest multiple of [step] (or [limit] itself) for which
         * [predicate] holds. Returns 0 if it already holds at 0, and [limit] if it never holds.
         */
        @JvmStatic
        fun findFirstAligned(limit: Long, step: Long, predicate: (Long) -> Boolean): Long {
            require(step > 0L)
            if (limit <= 0L || predicate(0L)) return 0L
            // Search indices run 0..high, where index fullSteps+1 stands for limit itself when
            // limit is not a multiple of step. The predicate is expected to be false then true.
            // With limit 10, step 4 and predicate x >= 6: fullSteps 2, high 3. mid 1 probes 4
            // (false, low 2), then mid 2 probes 8 (true, high 2), so the result is 8. With x >= 9,
            // 8 fails, low reaches 3 and limit 10 is returned.
            if (predicate(limit)) {
                val fullSteps = limit / step
                var low = 0L
                var high = (if (limit % step == 0L) 0L else 1L) + fullSteps
                while (low < high) {
                    val mid = (high - low) / 2 + low
                    if (predicate(if (mid > fullSteps) limit else mid * step)) {
                        high = mid
                    } else {
                        low = mid + 1L
                    }
                }
                // low past fullSteps means only the partial last step matched, which the
                // fall-through return of limit covers.
                if (low <= fullSteps) return low * step
            }
            return limit
        }

        /** Groups candidates and HLS variants into rows by quality, in quality order. */
        @JvmStatic
        fun qualityRows(hlsSources: List<ShowSource.Hls>, candidates: List<TorrentCandidate>): List<QualityRow> {
            // Candidates and HLS sources with no quality get no row. Rows follow the natural order
            // of the quality values.
            val torrentQualities = candidates.mapNotNull { qualityOf(it) }
            val hlsQualities = hlsSources.mapNotNull { it.variant?.quality }
            return (torrentQualities + hlsQualities).distinct().sorted().map { quality ->
                val torrents = candidates.filter { qualityOf(it) == quality }.map { ShowSource.Torrent(it) }
                val hls = hlsSources.firstOrNull { it.variant?.quality == quality }
                // Each row puts at most one HLS source, the first with that quality, ahead of its
                // torrents.
                QualityRow(quality, listOfNotNull(hls) + torrents)
            }
        }

        /**
         * Keeps the entries in [keepIds] as stored, and replaces everything else with
         * [entries] merged into their stored counterparts.
         */
        @JvmStatic
        suspend fun syncEntries(
            dao: WatchProgressDao,
            entries: List<WatchProgressEntity>,
            keepIds: Set<String>
        ) {
            // Both reads happen before the delete, so the rows to keep and the stored counterparts
            // survive it. Entries whose id is in keepIds are ignored. With keepIds {a} and entries
            // a and b, stored a is kept as is, b is merged with its stored row, and every other
            // row is removed.
            val kept = if (keepIds.isEmpty()) emptyList() else dao.getByIds(keepIds.toList())
            val added = entries.filter { it.id !in keepIds }
            val existing = if (added.isEmpty()) {
                emptyMap()
            } else {
                dao.getByIds(added.map { it.id }).associateBy { it.id }
            }
            // The delete, the insert of kept rows and the insert of merged rows run in one
            // transaction.
            inTransaction(dao.database) {
                dao.deleteAll()
                if (kept.isNotEmpty()) {
                    dao.insertAll(kept)
                }
                if (added.isNotEmpty()) {
                    // mergedWith receives null when no stored row has that id.
                    val merged = added.map { it.mergedWith(existing[it.id]) }
                    dao.insertAll(merged)
                }
            }
        }

        @JvmStatic
        fun requireView(node: DelegatableNode): View {
            if (!node.node.isAttached) {
                throwIllegalStateException("Cannot get View because the Modifier node is not currently attached.")
            }
            // The owner is cast to View, which holds where the Compose host is an Android View.
            return node.requireLayoutNode().requireOwner() as View
        }

        /** Runs the aligned search, reports the result to [predicate] once more and wraps it. */
        @JvmStatic
        fun searchAligned(limit: Long, step: Long, predicate: PieceFilterPredicate): SearchResult {
            val offset = findFirstAligned(limit, step, predicate)
            // The search's last probe need not be the returned offset, so one more call leaves the
            // predicate having seen the result last.
            predicate(offset)
            return SearchResult(offset)
        }

        /**
         * Orders sources by [priority]: a pinned candidate first, then either quality rows
         * (with a quality-less HLS source and unrated torrents after them) or HLS followed by
         * torrents in their given order.
         */
        @JvmStatic
        fun orderSources(
            priority: SourcePriority,
            hls: ShowSource.Hls?,
            candidates: List<TorrentCandidate>,
            selection: SourceSelection?
        ): List<ShowSource> {
            val pinned = findPinnedCandidate(candidates, selection)
            if (pinned != null) {
                // Same pinning scheme as orderCandidates: the pinned torrent leads and the rest
                // are ordered without a selection.
                return listOf(ShowSource.Torrent(pinned)) + orderSources(priority, hls, candidates - pinned, null)
            }
            val torrents = candidates.map { ShowSource.Torrent(it) }
            // An explicit HLS choice counts only when an HLS source exists.
            val hlsFirst = selection == HlsSelection && hls != null
            // Speed priority, or a chosen HLS source, skips quality sorting and gives HLS then
            // torrents in their given order.
            if (priority != SourcePriority.Speed && !hlsFirst) {
                val byQuality = qualityRows(listOfNotNull(hls), candidates).flatMap { it.sources }
                val unrated = torrents.filter { qualityOf(it.candidate) == null }
                // An HLS source without a variant has no quality row, so it follows the rows;
                // torrents with no quality come last.
                return byQuality + listOfNotNull(if (hls == null || hls.variant != null) null else hls) + unrated
            }
            return listOfNotNull(hls) + torrents
        }

        // These helpers return Nothing, so callers are smart-cast after them; throwCheckFailure
        // raises the same exception type as check().
        @JvmStatic
        fun throwIllegalArgumentException(message: String): Nothing {
            throw IllegalArgumentException(message)
        }

        @JvmStatic
        fun throwIllegalStateException(message: String): Nothing {
            throw IllegalStateException(message)
        }

        @JvmStatic
        fun throwCheckFailure(message: String): Nothing {
            throw IllegalStateException(message)
        }

        @JvmStatic
        fun <T> toImmutableList(list: List<T>): List<T> = when (list.size) {
            0 -> emptyList()
            1 -> Collections.singletonList(list.first())
            else -> Collections.unmodifiableList(ArrayList(list))
        }

        @JvmStatic
        fun <K, V> toImmutableMap(map: Map<K, V>): Map<K, V> = when (map.size) {
            0 -> emptyMap()
            1 -> {
                val entry = map.entries.first()
                Collections.singletonMap(entry.key, entry.value)
            }
            else -> Collections.unmodifiableMap(LinkedHashMap(map))
        }

        /** Parses a decimal unsigned int; null on any non-digit or overflow. */
        @JvmStatic
        fun parseUIntOrNull(value: String): UInt? {
            val radix = 10
            require(radix in Character.MIN_RADIX..Character.MAX_RADIX)
            val length = value.length
            // An empty string gives null.
            if (length == 0) return null
            var result = 0u
            val firstChar = value[0]
            var start: Int
            // Any first character below '0' is a sign slot: only '+' is accepted, and a lone "+"
            // or a '-' gives null.
            if (firstChar < '0') {
                start = 1
                if (length == 1 || firstChar != '+') return null
            } else {
                start = 0
            }
            // UInt.MAX_VALUE / 36, narrowed to the real radix on first overflow risk
            val limitForMaxRadix = 119304647u
            var limitBeforeMul = limitForMaxRadix
            while (start < length) {
                // Character.digit also accepts decimal digits from other Unicode scripts.
                val digit = Character.digit(value[start].code, 10)
                if (digit < 0) return null
                // The first time result exceeds the coarse limit, the limit narrows to
                // UInt.MAX_VALUE / 10u (429496729); exceeding it again means the next multiply
                // would overflow.
                if (result > limitBeforeMul) {
                    if (limitBeforeMul != limitForMaxRadix) return null
                    limitBeforeMul = UInt.MAX_VALUE / 10u
                    if (result > limitBeforeMul) return null
                }
                val beforeAdding = result * 10u
                result = digit.toUInt() + beforeAdding
                // The add wrapped around. For "4294967296", nine digits give 429496729, which is
                // allowed; times ten is 4294967290, and adding 6 wraps below that, so the result
                // is null.
                if (result < beforeAdding) return null
                start++
            }
            return result
        }

        /** Parses a decimal unsigned long; null on any non-digit or overflow. */
        @JvmStatic
        fun parseULongOrNull(value: String): ULong? {
            val radix = 10
            require(radix in Character.MIN_RADIX..Character.MAX_RADIX)
            val length = value.length
            // Same sign and overflow scheme as parseUIntOrNull, with the limit narrowing to
            // ULong.MAX_VALUE / 10u.
            if (length == 0) return null
            var start = 0
            val firstChar = value[0]
            if (firstChar < '0') {
                start = 1
                if (length == 1 || firstChar != '+') return null
            }
            val uradix: ULong = 10u
            var result: ULong = 0u
            // ULong.MAX_VALUE / 36, narrowed to the real radix on first overflow risk
            val limitForMaxRadix: ULong = 512409557603043100u
            var limitBeforeMul = limitForMaxRadix
            while (start < length) {
                val digit = Character.digit(value[start].code, 10)
                if (digit < 0) return null
                if (result > limitBeforeMul) {
                    if (limitBeforeMul != limitForMaxRadix) return null
                    limitBeforeMul = ULong.MAX_VALUE / uradix
                    if (result > limitBeforeMul) return null
                }
                val beforeAdding = result * uradix
                result = digit.toUInt().toULong() + beforeAdding
                // A sum smaller than beforeAdding means the addition wrapped past ULong.MAX_VALUE,
                // as with "18446744073709551616".
                if (result < beforeAdding) return null
                start++
            }
            return result
        }
    }
}
