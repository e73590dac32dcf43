/*
 * Declares the catalogue calls (featured and popular lists, section listings, search, detail by
 * slug, seasons, similar titles, franchise), the stream and source lookups, and one playback event
 * post. Each brace placeholder in a path is matched by a parameter carrying the same name string.
 * Each method returns Object and delivers its typed model through the trailing continuation
 * parameter.
 */
package app.network.api;

import kotlin.Unit;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;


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
    @GET("api/featured")
    Object getFeatured(@Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    /**
     * section becomes the first path segment, so "movies" gives "api/movies". page and limit are
     * int and cannot be null, while every filter after them is a reference type (playable is a
     * boxed Boolean), so callers may pass null for any of them.
     */
    @GET("api/{section}")
    Object getSectionList(@Path("section") String section, @Query("page") int page, @Query("limit") int limit, @Query("genre") String genre, @Query("year") String year, @Query("source_quality") String sourceQuality, @Query("playable") Boolean playable, @Query("status") String status, @Query("sort") String sort, @Query("kind") String kind, @Query("animeType") String animeType, Continuation<? super PaginatedContentResponse> continuation);

    /**
     * Takes the listing filters plus format, but has no sort. A collection of "filters" or
     * "statuses" produces the same path as the dedicated calls below.
     */
    @GET("api/{section}/{collection}")
    Object getSectionCollection(@Path("section") String section, @Path("collection") String collection, @Query("page") int page, @Query("limit") int limit, @Query("format") String format, @Query("genre") String genre, @Query("year") String year, @Query("source_quality") String sourceQuality, @Query("playable") Boolean playable, @Query("status") String status, @Query("kind") String kind, @Query("animeType") String animeType, Continuation<? super PaginatedContentResponse> continuation);

    @GET("api/{section}/statuses")
    Object getSectionStatuses(@Path("section") String section, Continuation<? super List<FilterOptionResponse>> continuation);

    /**
     * For section "anime" this expands to "api/anime/filters", the path getAnimeFilters also uses,
     * yet the two declare different result types: FiltersResponse here and AnimeFiltersResponse
     * there.
     */
    @GET("api/{section}/filters")
    Object getSectionFilters(@Path("section") String section, Continuation<? super FiltersResponse> continuation);

    /**
     * Returns the same PaginatedContentResponse as both section listings.
     */
    @GET("api/search")
    Object search(@Query("q") String query, @Query("type") String type, @Query("page") int page, @Query("limit") int limit, Continuation<? super PaginatedContentResponse> continuation);

    @GET("api/anime/popular")
    Object getPopularAnime(@Query("format") String format, @Query("kind") String kind, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    @GET("api/movies/by-slug/{slug}")
    Object getMovieBySlug(@Path("slug") String slug, Continuation<? super MovieDetailResponse> continuation);

    @GET("api/movies/trending")
    Object getTrendingMovies(@Query("page") int page, Continuation<? super MoviesResponse> continuation);

    /**
     * Shares "api/movies/popular" with getPopularMovieList. This call sends only page and expects
     * MoviesResponse, while the other sends format and limit and expects ContentListResponse, so
     * the result type depends on which method is called.
     */
    @GET("api/movies/popular")
    Object getPopularMovies(@Query("page") int page, Continuation<? super MoviesResponse> continuation);

    @GET("api/movies/releases")
    Object getMovieReleases(@Query("format") String format, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    @GET("api/series/by-slug/{slug}")
    Object getSeriesBySlug(@Path("slug") String slug, Continuation<? super SeriesDetailResponse> continuation);

    @GET("api/anime/filters")
    Object getAnimeFilters(Continuation<? super AnimeFiltersResponse> continuation);

    @GET("api/anime/by-slug/{slug}")
    Object getAnimeBySlug(@Path("slug") String slug, Continuation<? super AnimeDetailResponse> continuation);

    // Получить новые фильмы
    @GET("api/movies/new")
    Object getNewMovies(@Query("format") String format, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    /**
     * Both ids are path segments, so seriesId "s1" with seasonNumber 2 gives
     * "api/series/s1/seasons/2". Because seasonNumber is int, a season number is always required.
     */
    @GET("api/series/{seriesId}/seasons/{seasonNumber}")
    Object getSeason(@Path("seriesId") String seriesId, @Path("seasonNumber") int seasonNumber, Continuation<? super SeasonResponse> continuation);

    // Получить данные стрима для серии
    @GET("api/stream/series/{seriesId}/episode/{episodeId}")
    @Headers("X-Tordelor-Playback-Events: 1")
    Object getEpisodeStream(@Path("seriesId") String seriesId, @Path("episodeId") String episodeId, @retrofit2.http.Tag Tag tag, Continuation<? super StreamResponse> continuation);

    // Получить торрент-варианты для серии
    @GET("api/stream/series/{seriesId}/episode/{episodeId}/sources")
    @Headers("X-Tordelor-Playback-Events: 1")
    Object getSeriesSources(@Path("seriesId") String seriesId, @Path("episodeId") String episodeId, @retrofit2.http.Tag Tag tag, Continuation<? super TorrentSourcesResponse> continuation);

    @GET("api/movies/popular")
    Object getPopularMovieList(@Query("format") String format, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    @GET("api/anime/{id}/similar")
    Object getSimilarAnime(@Path("id") String id, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    // Получить аниме франшизы
    @GET("api/anime/{id}/franchise")
    Object getAnimeFranchise(@Path("id") String id, Continuation<? super FranchiseResponse> continuation);

    @GET("api/cartoons/popular")
    Object getPopularCartoons(@Query("format") String format, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    /**
     * Cartoon details come back as MovieDetailResponse, the same model getMovieBySlug uses, while
     * series and anime each have their own detail type.
     */
    @GET("api/cartoons/by-slug/{slug}")
    Object getCartoonBySlug(@Path("slug") String slug, Continuation<? super MovieDetailResponse> continuation);

    /**
     * This is the only write call in the interface. It sends a PlaybackEventRequest, and its
     * result type is b0_2, the same one the logout and watch-progress writes use.
     */
    @POST("api/playback/events")
    Object postPlaybackEvents(@Body PlaybackEventRequest playbackEventRequest, Continuation<? super Unit> continuation);

    /**
     * Every stream and source call, whether by contentId here or by series and episode above,
     * carries the same fixed k_2 string and an x_2-marked Tag argument.
     */
    @GET("api/stream/{contentId}")
    @Headers("X-Tordelor-Playback-Events: 1")
    Object getStream(@Path("contentId") String contentId, @retrofit2.http.Tag Tag tag, Continuation<? super StreamResponse> continuation);

    /**
     * Counterpart of getStream that yields TorrentSourcesResponse, the same type getSeriesSources
     * returns for an episode.
     */
    @GET("api/stream/{contentId}/sources")
    @Headers("X-Tordelor-Playback-Events: 1")
    Object getStreamSources(@Path("contentId") String contentId, @retrofit2.http.Tag Tag tag, Continuation<? super TorrentSourcesResponse> continuation);

    // ---- Similar ----
    @GET("api/cartoons/{id}/similar")
    Object getSimilarCartoons(@Path("id") String id, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    /**
     * The similar-title calls for anime, cartoons, movies and series differ only in the first path
     * segment. Each takes an id and a limit and returns ContentListResponse.
     */
    @GET("api/movies/{id}/similar")
    Object getSimilarMovies(@Path("id") String id, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);

    @GET("api/series/{id}/similar")
    Object getSimilarSeries(@Path("id") String id, @Query("limit") int limit, Continuation<? super ContentListResponse> continuation);
}
