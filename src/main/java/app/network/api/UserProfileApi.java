/*
 * Fetches and updates the profile at "api/users/me" on that same path, with both calls returning
 * UserProfileResponse.
 */
package app.network.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

import kotlin.coroutines.Continuation;

import org.tordelor.network.model.UserProfileResponse;
import org.tordelor.network.model.UserProfileUpdateRequest;

public interface UserProfileApi {
    @GET("api/users/me")
    Object getProfile(Continuation<? super UserProfileResponse> continuation);

    @PUT("api/users/me")
    Object updateProfile(@Body UserProfileUpdateRequest userProfileUpdateRequest, Continuation<? super UserProfileResponse> continuation);
}
