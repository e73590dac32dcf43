/*
 * Declares two session calls, resend verification and logout, that take nothing but the
 * continuation parameter.
 */
package app.network.api;

import kotlin.Unit;

import ee.o_2;

import kotlin.coroutines.Continuation;

public interface SessionApi {
    @o_2("api/auth/resend-verification")
    Object resendVerification(Continuation<? super Unit> continuation);

    @o_2("api/auth/logout")
    Object logout(Continuation<? super Unit> continuation);
}
