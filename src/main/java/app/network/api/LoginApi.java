/*
 * Declares the sign-in calls: captcha challenge, password login, device-code request and polling,
 * token refresh and logout. Each method returns Object and hands its typed result to the trailing
 * continuation parameter, and request models go in the a_2-marked parameter.
 */
package app.network.api;

import ce.t0_2;

import kotlin.Unit;

import ee.a_2;
import ee.f_2;
import ee.i_2;
import ee.o_2;

import kotlin.coroutines.Continuation;

import org.tordelor.network.model.CaptchaChallengeResponse;
import org.tordelor.network.model.DeviceCodeRequest;
import org.tordelor.network.model.DeviceCodeResponse;
import org.tordelor.network.model.DeviceTokenRequest;
import org.tordelor.network.model.PasswordLoginRequest;
import org.tordelor.network.model.PasswordLoginResponse;
import org.tordelor.network.model.RefreshRequest;
import org.tordelor.network.model.RefreshResponse;
import org.tordelor.network.model.TokenResponse;

public interface LoginApi {
    @f_2("api/auth/captcha-challenge")
    Object getCaptchaChallenge(Continuation<? super CaptchaChallengeResponse> continuation);

    @o_2("api/auth/device/code")
    Object requestDeviceCode(@a_2 DeviceCodeRequest deviceCodeRequest, Continuation<? super DeviceCodeResponse> continuation);

    // Вход по паролю
    @o_2("api/auth/login")
    Object login(@a_2 PasswordLoginRequest passwordLoginRequest, @i_2("X-Captcha-Token") String captchaToken, Continuation<? super PasswordLoginResponse> continuation);

    /**
     * Uses the same path as SessionApi.logout, but unlike that call it takes the Authorization
     * string from the caller.
     */
    @o_2("api/auth/logout")
    Object logout(@i_2("Authorization") String authorization, Continuation<? super Unit> continuation);

    /**
     * Only this call wraps its result, receiving t0_2<TokenResponse> rather than a bare response
     * model as the other calls do.
     */
    @o_2("api/auth/device/token")
    Object pollDeviceToken(@a_2 DeviceTokenRequest deviceTokenRequest, Continuation<? super t0_2<TokenResponse>> continuation);

    @o_2("api/auth/refresh")
    Object refresh(@a_2 RefreshRequest refreshRequest, Continuation<? super RefreshResponse> continuation);
}
