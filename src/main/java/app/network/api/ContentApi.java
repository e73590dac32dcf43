/*
 * Declares the catalogue calls (featured and popular lists, section listings, search, detail by
 * slug, seasons, similar titles, franchise), the stream and source lookups, and one playback event
 * post. Each brace placeholder in a path is matched by a parameter carrying the same name string.
 * Each method returns Object and delivers its typed model through the trailing continuation
 * parameter.
 */
package app.network.api;

import kotlin.Unit;

import ee.a_2;
import ee.f_2;
import ee.k_2;
import ee.o_2;
import ee.s_2;
import ee.t_2;
import ee.x_2;

import kotlin.coroutines.Continuation;

import java.util.List;

import playback.Tag;

import org.tordelor.network.model.AnimeDetailResponse;
import org.tordelor.network.model.AnimeFiltersResponse;
import org.tordelor.network.model.ContentListResponse;
import org.tordelor.network.model.FilterOptionResponse;
import org.tordelor.network.model.FiltersResponse;
import org.tordelor.network.model.FranchiseResponse;
import org.tordelor.network.model.MovieDetailResponse;
import org.tordelor.network.model.MoviesResponse;
import org.tordelor.network.model.PaginatedContentResponse;
import org.tordelor.network.model.PlaybackEventRequest;
import org.tordelor.network.model.SeasonResponse;
import org.tordelor.network.model.SeriesDetailResponse;
import org.tordelor.network.model.StreamResponse;
import org.tordelor.network.model.TorrentSourcesResponse;

public interface ContentApi {
    @f_2("api/featured")
    Object getFeatured(@t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    /**
     * section becomes the first path segment, so "movies" gives "api/movies". page and limit are
     * int and cannot be null, while every filter after them is a reference type (playable is a
     * boxed Boolean), so callers may pass null for any of them.
     */
    @f_2("api/{section}")
    Object getSectionList(@s_2("section") String section, @t_2("page") int page, @t_2("limit") int limit, @t_2("genre") String genre, @t_2("year") String year, @t_2("source_quality") String sourceQuality, @t_2("playable") Boolean playable, @t_2("status") String status, @t_2("sort") String sort, @t_2("kind") String kind, @t_2("animeType") String animeType, Continuation<? super PaginatedContentResponse> continuation);

    /**
     * Takes the listing filters plus format, but has no sort. A collection of "filters" or
     * "statuses" produces the same path as the dedicated calls below.
     */
    @f_2("api/{section}/{collection}")
    Object getSectionCollection(@s_2("section") String section, @s_2("collection") String collection, @t_2("page") int page, @t_2("limit") int limit, @t_2("format") String format, @t_2("genre") String genre, @t_2("year") String year, @t_2("source_quality") String sourceQuality, @t_2("playable") Boolean playable, @t_2("status") String status, @t_2("kind") String kind, @t_2("animeType") String animeType, Continuation<? super PaginatedContentResponse> continuation);

    @f_2("api/{section}/statuses")
    Object getSectionStatuses(@s_2("section") String section, Continuation<? super List<FilterOptionResponse>> continuation);

    /**
     * For section "anime" this expands to "api/anime/filters", the path getAnimeFilters also uses,
     * yet the two declare different result types: FiltersResponse here and AnimeFiltersResponse
     * there.
     */
    @f_2("api/{section}/filters")
    Object getSectionFilters(@s_2("section") String section, Continuation<? super FiltersResponse> continuation);

    /**
     * Returns the same PaginatedContentResponse as both section listings.
     */
    @f_2("api/search")
    Object search(@t_2("q") String query, @t_2("type") String type, @t_2("page") int page, @t_2("limit") int limit, Continuation<? super PaginatedContentResponse> continuation);

    @f_2("api/anime/popular")
    Object getPopularAnime(@t_2("format") String format, @t_2("kind") String kind, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    @f_2("api/movies/by-slug/{slug}")
    Object getMovieBySlug(@s_2("slug") String slug, Continuation<? super MovieDetailResponse> continuation);

    @f_2("api/movies/trending")
    Object getTrendingMovies(@t_2("page") int page, Continuation<? super MoviesResponse> continuation);

    /**
     * Shares "api/movies/popular" with getPopularMovieList. This call sends only page and expects
     * MoviesResponse, while the other sends format and limit and expects ContentListResponse, so
     * the result type depends on which method is called.
     */
    @f_2("api/movies/popular")
    Object getPopularMovies(@t_2("page") int page, Continuation<? super MoviesResponse> continuation);

    @f_2("api/movies/releases")
    Object getMovieReleases(@t_2("format") String format, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    @f_2("api/series/by-slug/{slug}")
    Object getSeriesBySlug(@s_2("slug") String slug, Continuation<? super SeriesDetailResponse> continuation);

    @f_2("api/anime/filters")
    Object getAnimeFilters(Continuation<? super AnimeFiltersResponse> continuation);

    @f_2("api/anime/by-slug/{slug}")
    Object getAnimeBySlug(@s_2("slug") String slug, Continuation<? super AnimeDetailResponse> continuation);

    // Получить новые фильмы
    @f_2("api/movies/new")
    Object getNewMovies(@t_2("format") String format, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    /**
     * Both ids are path segments, so seriesId "s1" with seasonNumber 2 gives
     * "api/series/s1/seasons/2". Because seasonNumber is int, a season number is always required.
     */
    @f_2("api/series/{seriesId}/seasons/{seasonNumber}")
    Object getSeason(@s_2("seriesId") String seriesId, @s_2("seasonNumber") int seasonNumber, Continuation<? super SeasonResponse> continuation);

    // Получить данные стрима для серии
    @f_2("api/stream/series/{seriesId}/episode/{episodeId}")
    @k_2("X-Tordelor-Playback-Events: 1")
    Object getEpisodeStream(@s_2("seriesId") String seriesId, @s_2("episodeId") String episodeId, @x_2 Tag tag, Continuation<? super StreamResponse> continuation);

    // Получить торрент-варианты для серии
    @f_2("api/stream/series/{seriesId}/episode/{episodeId}/sources")
    @k_2("X-Tordelor-Playback-Events: 1")
    Object getSeriesSources(@s_2("seriesId") String seriesId, @s_2("episodeId") String episodeId, @x_2 Tag tag, Continuation<? super TorrentSourcesResponse> continuation);

    @f_2("api/movies/popular")
    Object getPopularMovieList(@t_2("format") String format, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    @f_2("api/anime/{id}/similar")
    Object getSimilarAnime(@s_2("id") String id, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    // Получить аниме франшизы
    @f_2("api/anime/{id}/franchise")
    Object getAnimeFranchise(@s_2("id") String id, Continuation<? super FranchiseResponse> continuation);

    @f_2("api/cartoons/popular")
    Object getPopularCartoons(@t_2("format") String format, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    /**
     * Cartoon details come back as MovieDetailResponse, the same model getMovieBySlug uses, while
     * series and anime each have their own detail type.
     */
    @f_2("api/cartoons/by-slug/{slug}")
    Object getCartoonBySlug(@s_2("slug") String slug, Continuation<? super MovieDetailResponse> continuation);

    /**
     * This is the only write call in the interface. It sends a PlaybackEventRequest, and its
     * result type is b0_2, the same one the logout and watch-progress writes use.
     */
    @o_2("api/playback/events")
    Object postPlaybackEvents(@a_2 PlaybackEventRequest playbackEventRequest, Continuation<? super Unit> continuation);

    /**
     * Every stream and source call, whether by contentId here or by series and episode above,
     * carries the same fixed k_2 string and an x_2-marked Tag argument.
     */
    @f_2("api/stream/{contentId}")
    @k_2("X-Tordelor-Playback-Events: 1")
    Object getStream(@s_2("contentId") String contentId, @x_2 Tag tag, Continuation<? super StreamResponse> continuation);

    /**
     * Counterpart of getStream that yields TorrentSourcesResponse, the same type getSeriesSources
     * returns for an episode.
     */
    @f_2("api/stream/{contentId}/sources")
    @k_2("X-Tordelor-Playback-Events: 1")
    Object getStreamSources(@s_2("contentId") String contentId, @x_2 Tag tag, Continuation<? super TorrentSourcesResponse> continuation);

    // ---- Similar ----
    @f_2("api/cartoons/{id}/similar")
    Object getSimilarCartoons(@s_2("id") String id, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    /**
     * The similar-title calls for anime, cartoons, movies and series differ only in the first path
     * segment. Each takes an id and a limit and returns ContentListResponse.
     */
    @f_2("api/movies/{id}/similar")
    Object getSimilarMovies(@s_2("id") String id, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);

    @f_2("api/series/{id}/similar")
    Object getSimilarSeries(@s_2("id") String id, @t_2("limit") int limit, Continuation<? super ContentListResponse> continuation);
}
