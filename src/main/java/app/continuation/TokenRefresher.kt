/*
 * Exchanges a refresh token for new tokens through the login API and sorts failures into rejection
 * or transient error.
 */
package app.continuation

import app.network.api.LoginApi
import auth.AuthFailure
import auth.AuthRefresher
import auth.AuthResult
import auth.AuthSuccess
import auth.StatusReason
import java.util.concurrent.CancellationException
import org.tordelor.network.model.RefreshRequest
import retrofit2.HttpException

class TokenRefresher(private val authApi: LoginApi) : AuthRefresher {

    override suspend fun refresh(refreshToken: String): AuthResult =
        try {
            val response = authApi.refresh(RefreshRequest(refreshToken))
            // When the response carries no new refresh token, the old one is kept.
            AuthSuccess(response.accessToken, response.refreshToken ?: refreshToken)
        } catch (e: CancellationException) {
            // Rethrown ahead of the catch-all so coroutine cancellation still propagates.
            throw e
        } catch (e: HttpException) {
            // 400, 401 or 403 means the server refused the token; any other status, such as 500,
            // counts as transient.
            if (e.code() in TERMINAL_STATUS_CODES) StatusReason.Rejected else AuthFailure.Transient
        } catch (e: Exception) {
            AuthFailure.Transient
        }

    companion object {
        private val TERMINAL_STATUS_CODES = setOf(400, 401, 403)
    }
}
