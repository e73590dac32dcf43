/*
 * Declares two session calls, resend verification and logout, that take nothing but the
 * continuation parameter.
 */
package app.network.api;

import d9.b0_2;

import ee.o_2;

import h9.c_2;

public interface SessionApi {
    @o_2("api/auth/resend-verification")
    Object resendVerification(c_2<? super b0_2> continuation);

    @o_2("api/auth/logout")
    Object logout(c_2<? super b0_2> continuation);
}
