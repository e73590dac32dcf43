/*
 * Sign-in and the token rules, through the app's own classes (ApiProvider's clients,
 * AuthRepository, AuthUseCase, TvActivationViewModel, TokenManager) against the backend stand-in
 * on loopback: a device code is shown, confirmed, polled into stored tokens; an expired access
 * token is refreshed once and the call retried; signing out clears the session.
 */
package app.auth

import testing.runMainUntil
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.AuthRepository
import app.continuation.DeviceIdStore
import app.continuation.TokenManager
import app.usecase.AuthUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.network.model.RefreshRequest
import org.tordelor.stub.BackendStub
import retrofit2.HttpException
import tv.activation.DownloadStatus
import tv.activation.ShowCodeState
import tv.activation.TvActivationViewModel

/**
 * Each test builds one TokenManager over the tordelor_auth_prefs preferences and gives it to both
 * ApiProvider and AuthRepository. Tokens that the repository stores while polling are therefore
 * the ones the API clients send and refresh. The activation test drives TvActivationViewModel and
 * waits with runMainUntil while BackendStub counts the requests it receives. The other two tests
 * sign in directly through the repository with runBlocking, then check the token state, the
 * persisted preference and the stub's call counts. setUp points ApiProvider at the stub through a
 * system property, which tearDown clears.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignInTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own stub with no
     * catalogue entries. The one-second poll interval keeps the device-token polling in the
     * activation test short.
     */
    private val stub = BackendStub(emptyList(), pollIntervalSeconds = 1)
    private lateinit var prefs: android.content.SharedPreferences
    private lateinit var tokens: TokenManager
    private lateinit var api: ApiProvider
    private lateinit var repository: AuthRepository

    @Before
    fun setUp() {
        stub.start()
        // This is set before ApiProvider is built below. System properties are shared across the
        // whole JVM, which is why tearDown clears this one before the next test.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The tests read the refresh_token key straight from this file to check what TokenManager
        // persisted.
        prefs = context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)
        tokens = TokenManager(prefs)
        api = ApiProvider(context, tokens)
        repository = AuthRepository(api.loginApi, tokens, api.sessionApi)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    /** Runs the main looper (and its delays) until [done], while the calls finish on OkHttp's threads. */

    @Test
    fun activationShowsCodeThenStoresTokensOnceConfirmed() {
        val useCase = AuthUseCase(repository)
        val viewModel = TvActivationViewModel(useCase, useCase, DeviceIdStore(prefs))

        runMainUntil { viewModel.uiState.value is ShowCodeState }
        val shown = viewModel.uiState.value as ShowCodeState
        assertEquals("127.0.0.1:${stub.port}/activate", shown.activateUrl)
        // This waits for the first poll, which the stub answers before any confirmation. The view
        // model must therefore still show the code and hold no token.
        runMainUntil { stub.calls["api/auth/device/token"] == 1 }
        assertTrue(viewModel.uiState.value is ShowCodeState)
        assertNull(tokens.accessToken)

        assertTrue(stub.confirm(shown.userCode))
        runMainUntil { viewModel.uiState.value == DownloadStatus }
        // At least one more poll after the confirmation is what brought the tokens in.
        assertTrue(stub.calls.getValue("api/auth/device/token") >= 2)
        assertNotNull(tokens.accessToken)
        assertEquals(tokens.refreshTokenFlow.value, prefs.getString("refresh_token", null))
    }

    /**
     * The code is confirmed before the first poll, so polling finds it already confirmed and no
     * view model is needed.
     */
    private fun signIn() = runBlocking {
        val code = repository.requestDeviceCode("device-1", "Test TV", "TV").getOrThrow()
        stub.confirm(code.userCode)
        repository.pollForDeviceToken(code.deviceCode)
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnceAndTheCallRetried() {
        signIn()
        val (oldAccess, oldRefresh) = tokens.accessToken to tokens.refreshTokenFlow.value
        // From here on the stub refuses the stored access token, so the profile call has to go
        // through a refresh.
        stub.expireAccessTokens()

        val profile = runBlocking { api.userProfileApi.getProfile() }

        assertEquals("user-1", profile.id)
        // There is exactly one refresh: the retried call succeeds with the new token instead of
        // triggering a second refresh.
        assertEquals(1, stub.calls["api/auth/refresh"])
        assertNotEquals(oldAccess, tokens.accessToken)
        // The refresh token changes as well, so a refresh replaces both tokens.
        assertNotEquals(oldRefresh, tokens.refreshTokenFlow.value)
    }

    @Test
    fun signingOutClearsTheSessionAndTheServerForgetsIt() {
        signIn()
        // The token is captured before signing out because revokeSession clears it, as the asserts
        // below check.
        val refreshToken = tokens.refreshTokenFlow.value!!
        runBlocking { repository.revokeSession() }

        assertNull(tokens.accessToken)
        assertNull(tokens.refreshTokenFlow.value)
        assertNull(prefs.getString("refresh_token", null))
        // If the refresh had succeeded, exceptionOrNull would return null and the cast on the next
        // line would fail the test.
        val refused = runCatching { runBlocking { api.loginApi.refresh(RefreshRequest(refreshToken)) } }
        assertEquals(401, (refused.exceptionOrNull() as HttpException).code())
    }
}
