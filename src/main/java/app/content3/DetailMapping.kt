/*
 * The detail responses of ContentApi as the app's models, for DetailFetcher: a movie or cartoon
 * becomes a Movie, a series a Series with its seasons and episodes, and an anime a Series when it
 * has seasons, else a Movie. The same mapping as the details screen's own (TvDetailsViewModel).
 */
package app.content3

import app.anime.ContentItem
import app.anime.ContentType
import app.anime.Episode
import app.anime.EpisodeAvailability
import app.anime.Genre
import app.anime.Movie
import app.anime.Season
import app.anime.Series
import app.anime.SeriesStatus
import app.anime.VideoQuality
import app.content.contentTypeOf
import org.tordelor.network.model.AnimeDetailResponse
import org.tordelor.network.model.EpisodeResponse
import org.tordelor.network.model.MovieDetailResponse
import org.tordelor.network.model.SeasonResponse
import org.tordelor.network.model.SeriesDetailResponse

fun MovieDetailResponse.toMovieDetail(): ContentItem = Movie(
    id = id, slug = slug, title = title, originalTitle = originalTitle, year = year, quality = VideoQuality(quality),
    poster = poster, backdrop = backdrop, description = description,
    ratingKP = ratingKP?.toDoubleOrNull(), ratingIMDB = ratingIMDB?.toDoubleOrNull(),
    genres = genres.map { it.name }, type = contentTypeOf(type), duration = duration, durationMinutes = durationMinutes, size = size,
)

/**
 * startYear falls back to year when absent. Status becomes FINISHED only for the four exact
 * lowercase strings in the set; any other value, such as "Ended", gives ONGOING. Each genre gets
 * its list index as its id, so the first genre is Genre(0, name).
 */
fun SeriesDetailResponse.toSeriesModel(): ContentItem = Series(
    id = id, slug = slug, title = title, originalTitle = originalTitle, year = year, quality = VideoQuality(quality),
    poster = poster, backdrop = backdrop, description = description,
    ratingKP = ratingKP?.toDoubleOrNull(), ratingIMDB = ratingIMDB?.toDoubleOrNull(),
    genres = genres.mapIndexed { i, g -> Genre(i, g.name) }, type = contentTypeOf(type),
    startYear = startYear ?: year, endYear = endYear,
    status = if (status in setOf("finished", "ended", "completed", "released")) SeriesStatus.FINISHED else SeriesStatus.ONGOING,
    totalSeasons = totalSeasons, totalEpisodes = totalEpisodes, seasons = seasons.map { it.toSeason() },
)

/** An anime with seasons is shown as a series, one without as a film. */
fun AnimeDetailResponse.toAnimeDetails(): ContentItem = if (seasons.isEmpty()) Movie(
    id = id, slug = slug, title = title, originalTitle = originalTitle, year = year, quality = VideoQuality(""),
    poster = poster, backdrop = backdrop, description = description,
    ratingKP = ratingKP?.toDoubleOrNull(), ratingIMDB = ratingIMDB?.toDoubleOrNull(),
    ratingShikimori = ratingShikimori?.toDoubleOrNull(), ratingMal = ratingMal?.toDoubleOrNull(),
    genres = genres.map { it.name }, type = ContentType.ANIME, durationMinutes = durationMinutes,
) else Series(
    id = id, slug = slug, title = title, originalTitle = originalTitle, year = year, quality = VideoQuality(""),
    poster = poster, backdrop = backdrop, description = description,
    ratingKP = ratingKP?.toDoubleOrNull(), ratingIMDB = ratingIMDB?.toDoubleOrNull(),
    ratingShikimori = ratingShikimori?.toDoubleOrNull(), ratingMal = ratingMal?.toDoubleOrNull(),
    genres = genres.mapIndexed { i, g -> Genre(i, g.name) }, type = ContentType.ANIME,
    startYear = startYear ?: year, endYear = endYear,
    status = if (seriesStatus in setOf("finished", "ended", "completed", "released")) SeriesStatus.FINISHED else SeriesStatus.ONGOING,
    totalSeasons = totalSeasons, totalEpisodes = totalEpisodes, seasons = seasons.map { it.toSeason() },
)

/**
 * Arguments are positional. Episodes are mapped into a new ArrayList, while the playable,
 * downloadable and total counts are passed on as the server sent them, not recounted from the
 * list.
 */
internal fun SeasonResponse.toSeason() = Season(
    seasonNumber, episodes.mapTo(ArrayList()) { it.toEpisode() }, episodesPlayable, episodesDownloadable, episodesTotal,
)

/**
 * Used only by toSeason above.
 */
private fun EpisodeResponse.toEpisode() = Episode(
    id = id, number = episodeNumber, title = title, duration = duration, durationMinutes = durationMinutes, still = still,
    status = when {
        // Checked first, so an episode marked "upcoming" stays UPCOMING even when isAvailable and
        // hasVideo are both true.
        status == "upcoming" -> EpisodeAvailability.UPCOMING
        // Both flags are needed. For example, isAvailable true with hasVideo false gives
        // UNAVAILABLE.
        isAvailable && hasVideo -> EpisodeAvailability.AVAILABLE
        else -> EpisodeAvailability.UNAVAILABLE
    },
    airDate = airDate,
)
