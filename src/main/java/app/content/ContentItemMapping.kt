/*
 * Maps a catalogue list entry from the API (ContentItemResponse, as in featured, popular, section,
 * collection and search answers) to the domain ContentItem that rows, grids and details take.
 * ContentFetchSuspend, ContentPageLoader, ContentListLoader and the search view model call it on
 * every item. The detail answers have their own mappers in ComposeUtils.
 */
package app.content

import app.anime.ContentItem
import app.anime.ContentType
import app.anime.DynamicRange
import app.anime.Movie
import app.anime.Series
import app.anime.SeriesStatus
import app.anime.StreamQuality
import app.anime.VideoQuality
import app.content2.normalizeType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.tordelor.network.model.ContentItemResponse

/**
 * The type string goes through the shared normaliser ("tv-series" and "anime_series" are SERIES and
 * ANIME); an unknown type is a MOVIE. A series, or an anime entry that carries series data (start
 * year or status), becomes a Series; everything else becomes a Movie. Ratings that do not parse are
 * null, blank labels are null, and the genre string is split on commas.
 */
fun ContentItemResponse.toContentItem(): ContentItem {
    val contentType = contentTypeOf(type)
    val genreNames = genre?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
    val isSeries = contentType == ContentType.SERIES ||
        (contentType == ContentType.ANIME && (startYear != null || status != null))
    if (isSeries) {
        return Series(
            id = id,
            slug = slug,
            title = title,
            originalTitle = originalTitle,
            year = year,
            quality = VideoQuality(quality),
            streamQuality = streamQuality.nonBlank()?.let { StreamQuality(it) },
            streamHdr = streamHdr.nonBlank()?.let { DynamicRange(it) },
            poster = poster,
            description = description,
            ratingKP = ratingKP?.toDoubleOrNull(),
            ratingIMDB = ratingIMDB?.toDoubleOrNull(),
            ratingShikimori = ratingShikimori?.toDoubleOrNull(),
            ratingMal = ratingMal?.toDoubleOrNull(),
            genres = genreNames.mapIndexed { index, name -> app.anime.Genre(index, name) },
            type = contentType,
            startYear = startYear ?: year,
            endYear = endYear,
            status = seriesStatusOf(status),
            featuredSeason = featuredSeason,
            maxSourceQuality = maxSourceQuality.nonBlank()?.let { StreamQuality(it) },
        )
    }
    return Movie(
        id = id,
        slug = slug,
        title = title,
        originalTitle = originalTitle,
        year = year,
        quality = VideoQuality(quality),
        streamQuality = streamQuality.nonBlank()?.let { StreamQuality(it) },
        streamHdr = streamHdr.nonBlank()?.let { DynamicRange(it) },
        poster = poster,
        description = description,
        ratingKP = ratingKP?.toDoubleOrNull(),
        ratingIMDB = ratingIMDB?.toDoubleOrNull(),
        ratingShikimori = ratingShikimori?.toDoubleOrNull(),
        ratingMal = ratingMal?.toDoubleOrNull(),
        genres = genreNames,
        type = contentType,
        duration = duration,
        size = size,
        maxSourceQuality = maxSourceQuality.nonBlank()?.let { StreamQuality(it) },
    )
}

/**
 * The list answers keep each title as a JSON object (ContentItemsSerializer); it is read as a
 * ContentItemResponse, unknown keys ignored, and mapped as above.
 */
fun JsonElement.toContentItem(): ContentItem =
    itemJson.decodeFromJsonElement(ContentItemResponse.serializer(), this).toContentItem()

private val itemJson = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
}

/** The type through ContinueWatchingMapper's shared normaliser; a name that is no ContentType is a MOVIE. */
fun contentTypeOf(type: String): ContentType =
    ContentType.entries.find { it.name == normalizeType(type.trim()) } ?: ContentType.MOVIE

/** A status naming an ended show ("finished", "ended", "completed", "released") is FINISHED; others are ONGOING. */
private fun seriesStatusOf(status: String?): SeriesStatus =
    when (status?.trim()?.lowercase()) {
        "finished", "ended", "completed", "released" -> SeriesStatus.FINISHED
        else -> SeriesStatus.ONGOING
    }

private fun String?.nonBlank(): String? = this?.takeIf { it.isNotBlank() }
