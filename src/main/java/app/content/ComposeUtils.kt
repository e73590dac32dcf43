/*
 * Collects shared helpers: Compose modifiers and a loading indicator, okio file helpers,
 * cache-space accounting for read areas, inspection of update results, mapping of network
 * responses to content items, a metadata-table reader over a mapped buffer, and pinning support
 * for composed items. The cache functions form a chain: evaluateEligibility validates a selection
 * and then calls freeBytes, which calls requiredBytes, and all three read the same ReadArea layout
 * and pool. bindStateHolder keeps one remembered PinnableItem across recompositions and offers it
 * to descendants as their pinnable container. The other functions hold no state and can be called
 * in any order.
 */
package app.content

import android.database.Cursor
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.Nodes
import androidx.compose.ui.node.requireCoordinator
import androidx.compose.ui.unit.dp
import androidx.concurrent.futures.AbstractResolvableFuture
import androidx.emoji2.text.flatbuffer.MetadataList
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import app.anime.AnimeMeta
import app.anime.ContentItem
import app.anime.ContentType
import app.anime.Movie
import app.anime.Series
import app.anime.SeriesStatus
import app.anime.StreamQuality
import app.cache3.Eligibility
import app.cache3.Eligible
import app.torrent2.ReadArea
import app.cache3.RefusalReason
import app.cache3.Refused
import app.layout.PinnableItem
import app.layout.PinnedItemList
import app.manifest.Available
import app.manifest.ExpiredResult
import app.manifest.RejectedResult
import app.manifest.RejectionReason
import app.selection.EpisodeSelection
import app.selection.Selection
import app.selection.ShowKey
import app.update.EvaluatedUpdate
import app.update.FailedUpdate
import app.update.Rejected
import app.update.Skipped
import app.update.UpdateError
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import okio.FileSystem
import okio.Path
import org.tordelor.network.model.AnimeDetailResponse
import org.tordelor.network.model.FranchiseItemResponse

/**
 * Acts only while the node is attached, because requireCoordinator needs one; it invalidates that
 * coordinator's layer so it redraws, and does nothing with focus.
 */
fun DelegatableNode.requestFocusIfEnabled() {
    if (node.isAttached) {
        requireCoordinator(Nodes.Any).invalidateLayer()
    }
}

/**
 * Throws IllegalArgumentException for zero or negative values, so 1 is the smallest accepted
 * value.
 */
fun requirePositivePx(px: Int) {
    require(px > 0) { "px must be > 0." }
}

/**
 * Shows a 48dp spinner in the theme's primary color, centred in a Box that fills the available
 * space.
 */
@Composable
fun ColumnContent(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(48.dp)
        )
    }
}

/**
 * Clips the drawn content to the given shape through a graphics layer, cutting away whatever lies
 * outside the outline.
 */
fun Modifier.applyColorFilter(filter: Shape): Modifier {
    return this.graphicsLayer(shape = filter, clip = true)
}

/**
 * Keeps clipping but with the layer's default rectangle shape, so content is clipped to its own
 * bounds.
 */
fun Modifier.clearColorFilter(): Modifier {
    return this.graphicsLayer(clip = true)
}

// Creates an empty file when nothing exists at the path yet.
fun FileSystem.createFileIfAbsent(file: Path) {
    if (!exists(file)) {
        // The sink is closed at once because only the file's existence is wanted.
        val sink = sink(file, mustCreate = false)
        try {
            sink.close()
        } catch (e: RuntimeException) {
            throw e
        } catch (ignored: Exception) {
        }
    }
}

// Deletes everything below the directory, rethrowing the first failure after trying all entries.
fun FileSystem.deleteContents(directory: Path) {
    // A missing directory counts as already empty and returns without error.
    val files = try {
        list(directory)
    } catch (ignored: FileNotFoundException) {
        return
    }
    var exception: IOException? = null
    for (file in files) {
        try {
            // Subdirectories are emptied before their own delete; if that recursion throws, this
            // entry's delete is skipped and the error is recorded.
            if (metadata(file).isDirectory) {
                deleteContents(file)
            }
            delete(file)
        } catch (e: IOException) {
            // Only the first error is kept, so every remaining entry still gets its attempt; the
            // directory itself stays in place.
            if (exception == null) {
                exception = e
            }
        }
    }
    if (exception != null) {
        throw exception
    }
}

/**
 * Checks run in order: episode selection, same show, same file as the layout, then space. With a
 * 1,000-byte piece length, 1,500 free bytes gives Eligible(1500) and 800 gives NoRoom.
 */
fun evaluateEligibility(show: ShowKey, selection: Selection, area: ReadArea): Eligibility {
    if (selection !is EpisodeSelection) {
        return Refused(RefusalReason.Unknown)
    }
    if (selection.show != show) {
        return Refused(RefusalReason.OtherShow)
    }
    val layout = area.layout
    if (selection.fileIndex != layout.fileIndex) {
        return Refused(RefusalReason.Unknown)
    }
    // The lowest piece offset marks where reading starts; minOf throws on an empty list, so a
    // selection needs at least one piece.
    val firstOffset = selection.pieces.minOf { it.offset }
    val free = freeBytes(area, layout.pieceIndexAt(firstOffset))
    if (free >= layout.pieceLength) {
        return Eligible(free)
    }
    return Refused(RefusalReason.NoRoom)
}

// Approximate cube root: bit-level initial guess refined by two Newton steps.
fun cubeRoot(value: Float): Float {
    val guess = Float.fromBits(((value.toRawBits().toLong() and 0x1ffffffffL) / 3).toInt() + 709952852)
    // Each step computes x − (x − v/x²)/3, Newton's iteration for x³ = v, sharpening the bit-level
    // estimate.
    val refined = guess - (guess - value / (guess * guess)) * 0.33333334f
    return refined - (refined - value / (refined * refined)) * 0.33333334f
}

fun freeBytes(area: ReadArea, fromPiece: Int): Long {
    val pool = area.pool
    // The reserve is the largest of three floors: pieceLength 1,000 with reservePieces 2,
    // reserveBytes 1,500 and minBytes 500 gives 2,000.
    val reserved = maxOf(pool.minBytes, maxOf(pool.reserveBytes, pool.reservePieces.toLong() * area.layout.pieceLength))
    val required = requiredBytes(area, fromPiece) + pool.headBytes
    // Continuing, 3,000 required bytes plus headBytes 100 gives 3,100, which beats the reserve;
    // with limitBytes 10,000 and tailBytes 200 the result is 6,700. The result goes negative when
    // demand exceeds the limit.
    return area.limitBytes - maxOf(required, reserved) - pool.tailBytes
}

fun StreamQuality.toQuality(): Quality? {
    // Trimming and lowercasing let " 1080P " map to P1080; a null or unknown label returns null.
    val normalized = label?.trim()?.lowercase()
    return when (normalized) {
        "4k", "uhd", "2160p" -> Quality.UHD_4K
        "360p" -> Quality.P360
        "480p" -> Quality.P480
        "576p" -> Quality.P576
        "720p" -> Quality.P720
        "1080i", "1080p" -> Quality.P1080
        else -> null
    }
}

/**
 * Passes the query straight to the database; the caller owns the returned Cursor and must close
 * it.
 */
fun query(db: RoomDatabase, sqLiteQuery: SupportSQLiteQuery): Cursor {
    return db.query(sqLiteQuery)
}

/**
 * Works on a duplicate so the receiver's position and order stay untouched. The directory count is
 * read unsigned and capped at 100; each 16-byte record supplies a tag and an absolute offset.
 * Inside the found table, 12 bytes are skipped to an entry count, and each 12-byte entry holds a
 * tag and a table-relative offset. The matching entry's data is read little-endian, its first int
 * being a root offset from that position. A missing table or entry throws IOException.
 */
fun MappedByteBuffer.parseMp4Metadata(): MetadataList {
    with(duplicate()) {
        order(ByteOrder.BIG_ENDIAN)
        position(position() + 4)
        val numTracks = getShort().toInt() and 0xFFFF
        if (numTracks > 100) throw IOException("Cannot read metadata.")
        position(position() + 6)

        var moovPosition = -1L
        for (i in 0 until numTracks) {
            val type = getInt()
            position(position() + 4)
            val offset = getInt().toLong() and 0xffffffffL
            position(position() + 4)
            // 'meta' table tag
            if (1835365473 == type) {
                moovPosition = offset
                break
            }
        }

        if (moovPosition == -1L) throw IOException("Cannot read metadata.")

        // This amounts to moving to the table's absolute offset.
        position(position() + (moovPosition - position()).toInt())
        position(position() + 12)

        val udtaRemaining = getInt().toLong() and 0xffffffffL
        for (j in 0 until udtaRemaining) {
            val type = getInt()
            val udatOffset = getInt().toLong() and 0xffffffffL
            getInt()
            // 'Emji' or 'emji' data map tag
            if (1164798569 == type || 1701669481 == type) {
                // Entry offsets are relative to the table start, so the table offset is added
                // back.
                position((udatOffset + moovPosition).toInt())
                val metadata = MetadataList()
                order(ByteOrder.LITTLE_ENDIAN)
                metadata.__init(getInt(position()) + position(), this)
                return metadata
            }
        }
        throw IOException("Cannot read metadata.")
    }
}

// Bytes needed for the pieces from the read position to the end plus the tracked pieces outside that range.
fun requiredBytes(area: ReadArea, fromPiece: Int): Long {
    // Example: keepFromPiece 5, fromPiece 3 and last piece 9 give 3..9, seven pieces; pinned {1,4}
    // and requested {1,2} unite to {1,2,4}, of which 1 and 2 lie outside, so nine pieces are
    // charged. The union stops a piece that is both pinned and requested from counting twice.
    val layout = area.layout
    val range = minOf(area.keepFromPiece, fromPiece)..layout.lastPieceIndex()
    val inRange = range.count()
    val outside = (area.pinnedPieces union area.requestedPieces).count { it !in range }
    return (inRange + outside).toLong() * layout.pieceLength
}

fun AnimeDetailResponse.toContentItem(): ContentItem {
    // Only the exact type "series" builds a Series; anything else becomes a Movie. Ratings that do
    // not parse as numbers become null, and a missing status defaults to ONGOING.
    if (type == "series") {
        val statusName = status
        return Series(
            id,
            title,
            originalTitle,
            description,
            year,
            artworkOf(""),
            parseAgeRating(ageRating),
            parseReleaseDate(releaseDate),
            posterUrl,
            backdropUrl,
            logoUrl,
            shikimoriRating?.toDoubleOrNull(),
            malRating?.toDoubleOrNull(),
            imdbRating?.toDoubleOrNull(),
            kinopoiskRating?.toDoubleOrNull(),
            AnimeMeta(viewCount, ratingCount, favoriteCount, plannedCount, watchingCount, completedCount, droppedCount),
            genres.map { mapGenre(it) },
            ContentType.ANIME,
            episodesTotal ?: 0,
            episodesAired,
            if (statusName != null) parseStatus(statusName) else SeriesStatus.ONGOING,
            seasonCount,
            episodeDuration,
            seasons.map { mapSeason(it) },
            originalAgeRating = parseAgeRating(originalAgeRating),
        )
    }
    // A known duration gives both a display string, the number with a unit suffix, and the raw
    // minutes; otherwise both stay null.
    val minutes = duration
    return Movie(
        id,
        title,
        originalTitle,
        description,
        year,
        artworkOf(""),
        parseAgeRating(ageRating),
        parseReleaseDate(releaseDate),
        posterUrl,
        backdropUrl,
        logoUrl,
        shikimoriRating?.toDoubleOrNull(),
        malRating?.toDoubleOrNull(),
        imdbRating?.toDoubleOrNull(),
        kinopoiskRating?.toDoubleOrNull(),
        AnimeMeta(viewCount, ratingCount, favoriteCount, plannedCount, watchingCount, completedCount, droppedCount),
        genres.map { mapGenre(it) },
        ContentType.ANIME,
        if (minutes != null) "$minutes мин" else null,
        minutes,
        directors = directors.map { mapPerson(it) },
        actors = actors.map { mapPerson(it) },
        originalAgeRating = parseAgeRating(originalAgeRating),
    )
}

/**
 * Fields not passed keep their defaults; a missing year becomes 0 and a missing status defaults to
 * FINISHED, unlike the ONGOING default for detail responses.
 */
fun FranchiseItemResponse.toFranchiseItem(): ContentItem {
    val kinopoisk = kinopoiskRating
    val imdb = imdbRating
    val itemYear = year
    if (type == "series") {
        val statusName = status
        return Series(
            id,
            title,
            originalTitle,
            year = itemYear ?: 0,
            artwork = artworkOf(""),
            posterUrl = posterUrl,
            imdbRating = imdb?.toDoubleOrNull(),
            kinopoiskRating = kinopoisk?.toDoubleOrNull(),
            contentType = ContentType.ANIME,
            episodesTotal = 0,
            status = if (statusName != null) parseStatus(statusName) else SeriesStatus.FINISHED,
        )
    }
    return Movie(
        id,
        title,
        originalTitle,
        year = itemYear ?: 0,
        artwork = artworkOf(""),
        posterUrl = posterUrl,
        imdbRating = imdb?.toDoubleOrNull(),
        kinopoiskRating = kinopoisk?.toDoubleOrNull(),
        contentType = ContentType.ANIME,
    )
}

@Composable
fun bindStateHolder(
    key: Any?,
    index: Int,
    stateOwner: PinnedItemList,
    composition: @Composable () -> Unit
) {
    // A new PinnableItem is created only when key or stateOwner changes; otherwise the same record
    // survives and only its index is refreshed.
    val record = remember(key, stateOwner) { PinnableItem(key, stateOwner) }
    record.index = index
    val current = LocalPinnableContainer.current
    // Reads here are kept out of snapshot tracking, so a parent change does not make this
    // composable recompose itself.
    Snapshot.withoutReadObservation {
        if (current !== record.parentContainer) {
            record.parentContainer = current
            // Move an active pin over to the new parent container.
            if (record.pinsCount > 0) {
                // The old pin is released before the new one is taken; a null new parent leaves no
                // parent handle.
                record.parentHandle?.release()
                record.parentHandle = current?.pin()
            }
        }
    }
    // onDisposed runs on the record when it leaves composition or is replaced by a new key.
    DisposableEffect(record) {
        onDispose { record.onDisposed() }
    }
    // Descendants see the record as their pinnable container, so their pin requests reach it.
    CompositionLocalProvider(LocalPinnableContainer provides record, content = composition)
}

// Compare-and-swap operations on a future's listeners, value and waiters.
abstract class AtomicHelper {
    abstract fun casListeners(
        future: AbstractResolvableFuture<*>,
        expect: AbstractResolvableFuture.Listener?,
        update: AbstractResolvableFuture.Listener?
    ): Boolean

    /**
     * The Boolean reports whether the field held expect and was replaced with update.
     */
    abstract fun casValue(future: AbstractResolvableFuture<*>, expect: Any?, update: Any?): Boolean

    abstract fun casWaiters(
        future: AbstractResolvableFuture<*>,
        expect: AbstractResolvableFuture.Waiter?,
        update: AbstractResolvableFuture.Waiter?
    ): Boolean

    abstract fun putNext(waiter: AbstractResolvableFuture.Waiter, newValue: AbstractResolvableFuture.Waiter?)

    abstract fun putThread(waiter: AbstractResolvableFuture.Waiter, newValue: Thread?)
}
