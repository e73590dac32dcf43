/*
 * Lists watchlist entries, toggles one entry, and fetches the ids of all entries. Listing pages
 * are chosen by page and limit and narrowed by contentType.
 */
package app.network.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

import org.tordelor.network.model.WatchlistIdsResponse;
import org.tordelor.network.model.WatchlistResponse;
import org.tordelor.network.model.WatchlistToggleResponse;

public interface WatchlistApi {
    @GET("api/users/me/watchlist")
    Object getWatchlist(@Query("page") int page, @Query("limit") int limit, @Query("contentType") String contentType, Continuation<? super WatchlistResponse> continuation);

    /**
     * Takes only the content id, with no flag choosing between add and remove, and reports back
     * through WatchlistToggleResponse.
     */
    @POST("api/users/me/watchlist/{contentId}")
    Object toggleWatchlist(@Path("contentId") String contentId, Continuation<? super WatchlistToggleResponse> continuation);

    @GET("api/users/me/watchlist/ids")
    Object getWatchlistIds(Continuation<? super WatchlistIdsResponse> continuation);
}
