/*
 * AuthViewModel through the app's own classes (ApiProvider's clients, AuthRepository, TokenManager,
 * ContinueWatchingUseCase over Room and ProgressSyncer, WatchProgressSource, DelegatingFetcher)
 * against the backend stand-in on loopback: a signed-in TV runs its start-up sync, and signing out
 * clears the session, also when the access token has expired meanwhile.
 */
package app.navigation

import testing.runMainUntil
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.AuthRepository
import app.content3.ProgressRepository
import app.content3.UserProfileRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import app.usecase.ContinueWatchingUseCase
import app.usecase.DelegatingFetcher
import app.usecase.WatchProgressSource
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthViewModelTest {
    private val stub = BackendStub(emptyList())
    private lateinit var tokens: TokenManager
    private lateinit var auth: AuthRepository
    private lateinit var viewModel: AuthViewModel

    @Before
    fun setUp() {
        stub.start()
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
        val api = ApiProvider(context, tokens)
        auth = AuthRepository(api.loginApi, tokens, api.sessionApi)
        runBlocking {
            val code = auth.requestDeviceCode("device-1", "Test TV", "TV").getOrThrow()
            stub.confirm(code.userCode)
            auth.pollForDeviceToken(code.deviceCode)
        }
        val dao = Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        viewModel = AuthViewModel(
            tokens, auth, ContinueWatchingUseCase(progress),
            WatchProgressSource(WatchlistRepository(api.watchlistApi)),
            DelegatingFetcher(UserProfileRepository(api.userProfileApi)),
        )
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    /** Runs the main looper, where viewModelScope runs, until [done], while calls finish on OkHttp's threads. */

    @Test
    fun signedInRunsStartUpSyncAndSigningOutClearsTheSession() {
        runMainUntil { viewModel.uiState.value == SignedIn && stub.calls["api/users/me"] == 1 }

        viewModel.signOut()
        runMainUntil { viewModel.uiState.value == SignedOut }
        assertEquals(1, stub.calls["api/auth/logout"])
        assertNull(tokens.accessToken)
        assertNull(tokens.refreshTokenFlow.value)
    }

    @Test
    fun signingOutWithAnExpiredAccessTokenStillClearsTheSession() {
        runMainUntil { viewModel.uiState.value == SignedIn && stub.calls["api/users/me"] == 1 }
        stub.expireAccessTokens()

        viewModel.signOut()
        runMainUntil { viewModel.uiState.value == SignedOut }
        // The logout met a 401, the interceptor rotated the refresh token, and the retry went through.
        assertEquals(1, stub.calls["api/auth/refresh"])
        assertEquals(2, stub.calls["api/auth/logout"])
        assertNull(tokens.refreshTokenFlow.value)
    }
}
