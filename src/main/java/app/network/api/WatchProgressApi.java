/*
 * Reads, writes and deletes watch progress under "api/users/me/watch-progress", per title, per
 * episode and in batches, and also serves paged history lists. Writes yield b0_2, while reads
 * yield typed models.
 */
package app.network.api;

import kotlin.Unit;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

import org.tordelor.network.model.BatchProgressRequest;
import org.tordelor.network.model.ContentProgressResponse;
import org.tordelor.network.model.WatchHistoryResponse;
import org.tordelor.network.model.WatchProgressUpdateRequest;

public interface WatchProgressApi {
    /**
     * This path keeps a trailing slash. Its int arguments run limit then page, the reverse of
     * getWatchHistoryByType, so swapped values are not caught by their types.
     */
    @GET("api/users/me/watch-progress/")
    Object getWatchHistory(@Query("limit") int limit, @Query("page") int page, Continuation<? super WatchHistoryResponse> continuation);

    @PUT("api/users/me/watch-progress/{contentId}")
    Object updateWatchProgress(@Path("contentId") String contentId, @Body WatchProgressUpdateRequest watchProgressUpdateRequest, Continuation<? super Unit> continuation);

    @GET("api/users/me/watch-progress/{contentId}")
    Object getContentProgress(@Path("contentId") String contentId, Continuation<? super ContentProgressResponse> continuation);

    /**
     * The literal history and batch segments have the same shape as {contentId}, so a contentId of
     * "history" reaches this path through getContentProgress.
     */
    @GET("api/users/me/watch-progress/history")
    Object getWatchHistoryByType(@Query("page") int page, @Query("limit") int limit, @Query("contentType") String contentType, Continuation<? super WatchHistoryResponse> continuation);

    @PUT("api/users/me/watch-progress/batch")
    Object updateWatchProgressBatch(@Body BatchProgressRequest batchProgressRequest, Continuation<? super Unit> continuation);

    /**
     * Reuses WatchProgressUpdateRequest from updateWatchProgress, adding the episode id as a
     * second path segment.
     */
    @PUT("api/users/me/watch-progress/{contentId}/episodes/{episodeId}")
    Object updateEpisodeProgress(@Path("contentId") String contentId, @Path("episodeId") String episodeId, @Body WatchProgressUpdateRequest watchProgressUpdateRequest, Continuation<? super Unit> continuation);

    @DELETE("api/users/me/watch-progress/{contentId}")
    Object deleteWatchProgress(@Path("contentId") String contentId, Continuation<? super Unit> continuation);
}
