/*
 * Builds the backend client: one OkHttp client with the User-Agent interceptor for the sign-in
 * calls (device code, token poll, refresh), and a second one on top of it that also carries
 * AuthInterceptor, so every other call sends the access token and a 401 refreshes it once through
 * TokenRefresher. Each Retrofit interface of app.network.api is made here over the base URL the
 * api_base_url setting names (the tordelor.api.baseUrl system property overrides it), with the
 * kotlinx-serialization converter. Repositories take their API from here.
 */
package app.content3

import android.content.Context
import app.auth.AuthInterceptor
import app.auth.UserAgentInterceptor
import app.continuation.TokenManager
import app.continuation.TokenRefresher
import app.network.api.ContentApi
import app.network.api.LoginApi
import app.network.api.PlayerPreferencesApi
import app.network.api.SessionApi
import app.network.api.UserProfileApi
import app.network.api.WatchProgressApi
import app.network.api.WatchlistApi
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.tordelor.tv.R
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class ApiProvider(context: Context, tokenManager: TokenManager) {

    val baseUrl: String = System.getProperty(BASE_URL_PROPERTY) ?: context.getString(R.string.api_base_url)

    private val plainClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(UserAgentInterceptor(context, baseUrl.toHttpUrl().host))
        .build()

    /** Sign-in calls go without the access token, so a refresh never waits on itself. */
    val loginApi: LoginApi = retrofit(plainClient).create(LoginApi::class.java)

    val tokenRefresher = TokenRefresher(loginApi)

    val authInterceptor = AuthInterceptor(tokenManager, tokenRefresher)

    val okHttpClient: OkHttpClient = plainClient.newBuilder().addInterceptor(authInterceptor).build()

    private val retrofit = retrofit(okHttpClient)

    val sessionApi: SessionApi = retrofit.create(SessionApi::class.java)
    val contentApi: ContentApi = retrofit.create(ContentApi::class.java)
    val watchlistApi: WatchlistApi = retrofit.create(WatchlistApi::class.java)
    val watchProgressApi: WatchProgressApi = retrofit.create(WatchProgressApi::class.java)
    val userProfileApi: UserProfileApi = retrofit.create(UserProfileApi::class.java)
    val playerPreferencesApi: PlayerPreferencesApi = retrofit.create(PlayerPreferencesApi::class.java)

    private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    companion object {
        const val BASE_URL_PROPERTY = "tordelor.api.baseUrl"

        val json = Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
        }
    }
}
