/*
 * Signs the test's TV in on the backend stand-in the way the activation screen does: a device code, the code
 * confirmed on the stand-in (the person's step on their phone), then the token poll that stores the tokens.
 */
package testing

import app.content3.ApiProvider
import app.content3.AuthRepository
import app.continuation.TokenManager
import org.tordelor.stub.BackendStub

suspend fun signIn(stub: BackendStub, api: ApiProvider, tokens: TokenManager) {
    val auth = AuthRepository(api.loginApi, tokens, api.sessionApi)
    val code = auth.requestDeviceCode("device-1", "Test TV", "TV").getOrThrow()
    stub.confirm(code.userCode)
    auth.pollForDeviceToken(code.deviceCode)
}
