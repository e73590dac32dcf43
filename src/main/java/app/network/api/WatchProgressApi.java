/*
 * Reads, writes and deletes watch progress under "api/users/me/watch-progress", per title, per
 * episode and in batches, and also serves paged history lists. Writes yield b0_2, while reads
 * yield typed models.
 */
package app.network.api;

import kotlin.Unit;

import ee.a_2;
import ee.b_2;
import ee.f_2;
import ee.p_2;
import ee.s_2;
import ee.t_2;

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
    @f_2("api/users/me/watch-progress/")
    Object getWatchHistory(@t_2("limit") int limit, @t_2("page") int page, Continuation<? super WatchHistoryResponse> continuation);

    @p_2("api/users/me/watch-progress/{contentId}")
    Object updateWatchProgress(@s_2("contentId") String contentId, @a_2 WatchProgressUpdateRequest watchProgressUpdateRequest, Continuation<? super Unit> continuation);

    @f_2("api/users/me/watch-progress/{contentId}")
    Object getContentProgress(@s_2("contentId") String contentId, Continuation<? super ContentProgressResponse> continuation);

    /**
     * The literal history and batch segments have the same shape as {contentId}, so a contentId of
     * "history" reaches this path through getContentProgress.
     */
    @f_2("api/users/me/watch-progress/history")
    Object getWatchHistoryByType(@t_2("page") int page, @t_2("limit") int limit, @t_2("contentType") String contentType, Continuation<? super WatchHistoryResponse> continuation);

    @p_2("api/users/me/watch-progress/batch")
    Object updateWatchProgressBatch(@a_2 BatchProgressRequest batchProgressRequest, Continuation<? super Unit> continuation);

    /**
     * Reuses WatchProgressUpdateRequest from updateWatchProgress, adding the episode id as a
     * second path segment.
     */
    @p_2("api/users/me/watch-progress/{contentId}/episodes/{episodeId}")
    Object updateEpisodeProgress(@s_2("contentId") String contentId, @s_2("episodeId") String episodeId, @a_2 WatchProgressUpdateRequest watchProgressUpdateRequest, Continuation<? super Unit> continuation);

    @b_2("api/users/me/watch-progress/{contentId}")
    Object deleteWatchProgress(@s_2("contentId") String contentId, Continuation<? super Unit> continuation);
}
