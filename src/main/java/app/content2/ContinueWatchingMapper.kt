/*
 * Converts continue-watching API items into stored watch-progress entities, and those entities
 * into WatchProgress models. Content-type strings go through a shared normaliser, and ISO
 * timestamps become epoch milliseconds. Both conversions normalise the type, so the ContentType
 * lookup sees canonical names even for older stored rows.
 */
package app.content2

import app.anime.ContentType
import app.anime.WatchProgress
import app.data.WatchProgressEntity
import org.tordelor.network.model.ContinueWatchingApiItem
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeParseException

/**
 * Keys are matched after uppercasing and turning dashes into underscores, e.g. "tv-series" becomes
 * "TV_SERIES" and then "SERIES".
 */
val contentTypeAliases = mapOf(
    "TV_SERIES" to "SERIES",
    "TV SERIES" to "SERIES",
    "TVSHOW" to "SERIES",
    "CARTOON_SERIES" to "SERIES",
    "ANIME_MOVIE" to "ANIME",
    "ANIME_SERIES" to "ANIME"
)

/**
 * Types with no alias pass through uppercased, e.g. "movie" becomes "MOVIE".
 */
fun normalizeType(type: String): String {
    val normalized = type
        .uppercase()
        .replace("-", "_")
    return contentTypeAliases[normalized] ?: normalized
}

/**
 * Tries an instant with Z first, then a date-time with an offset, then a local date-time read as
 * UTC; blank or unparsable text gives 0.
 */
fun parseIsoToEpochMillis(iso: String): Long {
    if (iso.isBlank()) return 0L
    return try {
        Instant.parse(iso).toEpochMilli()
    } catch (e: DateTimeParseException) {
        try {
            OffsetDateTime.parse(iso).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            try {
                LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli()
            } catch (e: DateTimeParseException) {
                0L
            }
        }
    }
}

fun ContinueWatchingApiItem.toWatchItem(): WatchProgressEntity {
    val watchedMillis = watchedSeconds * 1000L
    val totalMillis = totalSeconds * 1000L
    // Values above 1 are read as percentages (80 becomes 0.8) and values up to 1 are kept. The
    // item counts as completed at 0.95 or more.
    val normalizedProgress = if (progressPercent > 1f) progressPercent / 100f else progressPercent
    return WatchProgressEntity(
        contentId = content.id,
        contentType = normalizeType(content.type),
        title = content.title,
        poster = content.poster,
        slug = content.slug,
        positionMs = watchedMillis,
        durationMs = totalMillis,
        progressPercent = normalizedProgress,
        completed = normalizedProgress >= 0.95f,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
        episodeTitle = episodeTitle,
        episodeId = episodeId,
        isNextUp = isNextUp,
        lastWatchedAt = parseIsoToEpochMillis(updatedAt)
    )
}

fun WatchProgressEntity.toMediaItem(): WatchProgress {
    return WatchProgress(
        contentId = contentId,
        contentType = try {
            // Falls back to MOVIE when the normalised string names no ContentType constant.
            ContentType.valueOf(normalizeType(contentType))
        } catch (e: IllegalArgumentException) {
            ContentType.MOVIE
        },
        title = title,
        poster = poster,
        slug = slug,
        positionMs = positionMs,
        durationMs = durationMs,
        progressPercent = progressPercent,
        completed = completed,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
        episodeTitle = episodeTitle,
        episodeId = episodeId,
        isNextUp = isNextUp,
        lastWatchedAt = lastWatchedAt,
        sourceId = sourceId
    )
}
