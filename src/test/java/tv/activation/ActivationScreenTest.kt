/*
 * The activation screen over TvActivationViewModel, AuthUseCase and AuthRepository against the
 * backend stand-in on loopback: the screen shows the user code and where to enter it, and once a
 * person confirms the code it reports the device activated.
 */
package tv.activation

import testing.runMainUntil
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.AuthRepository
import app.continuation.DeviceIdStore
import app.continuation.TokenManager
import app.usecase.AuthUseCase
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ActivationScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val stub = BackendStub(emptyList(), pollIntervalSeconds = 1).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    /** Runs the main looper (and its delays) until [done], while the calls finish on OkHttp's threads. */

    @Test
    fun showsTheCodeAndReportsActivationOnceConfirmed() {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val prefs = context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)
        val tokens = TokenManager(prefs)
        val api = ApiProvider(context, tokens)
        val useCase = AuthUseCase(AuthRepository(api.loginApi, tokens, api.sessionApi))
        val viewModel = TvActivationViewModel(useCase, useCase, DeviceIdStore(prefs))
        var activated = false
        compose.setContent { ActivationScreen(viewModel) { activated = true } }

        runMainUntil { viewModel.uiState.value is ShowCodeState }
        val shown = viewModel.uiState.value as ShowCodeState
        compose.onNodeWithText(shown.userCode).assertExists()
        compose.onNodeWithText("127.0.0.1:${stub.port}/activate").assertExists()

        assertTrue(stub.confirm(shown.userCode))
        runMainUntil { compose.waitForIdle(); activated }
    }
}
