/*
 * Reads and writes the player preferences for one content id on a single shared path. Both calls
 * return PlayerPreferencesResponse.
 */
package app.network.api;

import auth.AuthSessionEpoch;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Tag;

import kotlin.coroutines.Continuation;

import org.tordelor.network.model.PlayerPreferencesResponse;
import org.tordelor.network.model.PlayerPreferencesUpdateRequest;

public interface PlayerPreferencesApi {
    /**
     * season is a boxed Integer, so callers may pass null. Both calls also take an
     * AuthSessionEpoch as an x_2-marked argument.
     */
    @GET("api/users/me/player-preferences/{contentId}")
    Object getPlayerPreferences(@Path("contentId") String contentId, @Query("season") Integer season, @Tag AuthSessionEpoch authSessionEpoch, Continuation<? super PlayerPreferencesResponse> continuation);

    @PUT("api/users/me/player-preferences/{contentId}")
    Object updatePlayerPreferences(@Path("contentId") String contentId, @Query("season") Integer season, @Body PlayerPreferencesUpdateRequest playerPreferencesUpdateRequest, @Tag AuthSessionEpoch authSessionEpoch, Continuation<? super PlayerPreferencesResponse> continuation);
}
