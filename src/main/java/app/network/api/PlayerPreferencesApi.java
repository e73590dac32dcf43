/*
 * Reads and writes the player preferences for one content id on a single shared path. Both calls
 * return PlayerPreferencesResponse.
 */
package app.network.api;

import auth.AuthSessionEpoch;

import ee.a_2;
import ee.f_2;
import ee.p_2;
import ee.s_2;
import ee.t_2;
import ee.x_2;

import kotlin.coroutines.Continuation;

import org.tordelor.network.model.PlayerPreferencesResponse;
import org.tordelor.network.model.PlayerPreferencesUpdateRequest;

public interface PlayerPreferencesApi {
    /**
     * season is a boxed Integer, so callers may pass null. Both calls also take an
     * AuthSessionEpoch as an x_2-marked argument.
     */
    @f_2("api/users/me/player-preferences/{contentId}")
    Object getPlayerPreferences(@s_2("contentId") String contentId, @t_2("season") Integer season, @x_2 AuthSessionEpoch authSessionEpoch, Continuation<? super PlayerPreferencesResponse> continuation);

    @p_2("api/users/me/player-preferences/{contentId}")
    Object updatePlayerPreferences(@s_2("contentId") String contentId, @t_2("season") Integer season, @a_2 PlayerPreferencesUpdateRequest playerPreferencesUpdateRequest, @x_2 AuthSessionEpoch authSessionEpoch, Continuation<? super PlayerPreferencesResponse> continuation);
}
