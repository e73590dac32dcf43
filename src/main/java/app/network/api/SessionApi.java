/*
 * Declares two session calls, resend verification and logout, that take nothing but the
 * continuation parameter.
 */
package app.network.api;

import kotlin.Unit;

import retrofit2.http.POST;

import kotlin.coroutines.Continuation;

public interface SessionApi {
    @POST("api/auth/resend-verification")
    Object resendVerification(Continuation<? super Unit> continuation);

    @POST("api/auth/logout")
    Object logout(Continuation<? super Unit> continuation);
}
