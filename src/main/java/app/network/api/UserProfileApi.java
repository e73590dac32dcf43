/*
 * Fetches and updates the profile at "api/users/me" on that same path, with both calls returning
 * UserProfileResponse.
 */
package app.network.api;

import ee.a_2;
import ee.f_2;
import ee.p_2;

import kotlin.coroutines.Continuation;

import org.tordelor.network.model.UserProfileResponse;
import org.tordelor.network.model.UserProfileUpdateRequest;

public interface UserProfileApi {
    @f_2("api/users/me")
    Object getProfile(Continuation<? super UserProfileResponse> continuation);

    @p_2("api/users/me")
    Object updateProfile(@a_2 UserProfileUpdateRequest userProfileUpdateRequest, Continuation<? super UserProfileResponse> continuation);
}
