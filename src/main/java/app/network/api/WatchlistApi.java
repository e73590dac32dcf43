/*
 * Lists watchlist entries, toggles one entry, and fetches the ids of all entries. Listing pages
 * are chosen by page and limit and narrowed by contentType.
 */
package app.network.api;

import ee.f_2;
import ee.o_2;
import ee.s_2;
import ee.t_2;

import kotlin.coroutines.Continuation;

import org.tordelor.network.model.WatchlistIdsResponse;
import org.tordelor.network.model.WatchlistResponse;
import org.tordelor.network.model.WatchlistToggleResponse;

public interface WatchlistApi {
    @f_2("api/users/me/watchlist")
    Object getWatchlist(@t_2("page") int page, @t_2("limit") int limit, @t_2("contentType") String contentType, Continuation<? super WatchlistResponse> continuation);

    /**
     * Takes only the content id, with no flag choosing between add and remove, and reports back
     * through WatchlistToggleResponse.
     */
    @o_2("api/users/me/watchlist/{contentId}")
    Object toggleWatchlist(@s_2("contentId") String contentId, Continuation<? super WatchlistToggleResponse> continuation);

    @f_2("api/users/me/watchlist/ids")
    Object getWatchlistIds(Continuation<? super WatchlistIdsResponse> continuation);
}
