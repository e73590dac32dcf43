/*
 * Declares the sign-in calls: captcha challenge, password login, device-code request and polling,
 * token refresh and logout. Each method returns Object and hands its typed result to the trailing
 * continuation parameter, and request models go in the a_2-marked parameter.
 */
package app.network.api;

import retrofit2.Response;

import kotlin.Unit;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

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
    @GET("api/auth/captcha-challenge")
    Object getCaptchaChallenge(Continuation<? super CaptchaChallengeResponse> continuation);

    @POST("api/auth/device/code")
    Object requestDeviceCode(@Body DeviceCodeRequest deviceCodeRequest, Continuation<? super DeviceCodeResponse> continuation);

    // Вход по паролю
    @POST("api/auth/login")
    Object login(@Body PasswordLoginRequest passwordLoginRequest, @Header("X-Captcha-Token") String captchaToken, Continuation<? super PasswordLoginResponse> continuation);

    /**
     * Uses the same path as SessionApi.logout, but unlike that call it takes the Authorization
     * string from the caller.
     */
    @POST("api/auth/logout")
    Object logout(@Header("Authorization") String authorization, Continuation<? super Unit> continuation);

    /**
     * Only this call wraps its result, receiving Response<TokenResponse> rather than a bare response
     * model as the other calls do.
     */
    @POST("api/auth/device/token")
    Object pollDeviceToken(@Body DeviceTokenRequest deviceTokenRequest, Continuation<? super Response<TokenResponse>> continuation);

    @POST("api/auth/refresh")
    Object refresh(@Body RefreshRequest refreshRequest, Continuation<? super RefreshResponse> continuation);
}
