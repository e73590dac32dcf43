/*
 * Runs a filters request as a suspending network call: it builds the HTTP request, enqueues it
 * with a callback that resumes the coroutine, and then hands the converted response to the given
 * block.
 */
package app.network

import app.actions.KeyEventHandler
import app.connection.Call
import app.content.buildHttpRequest
import app.content.toRequestInfo
import app.filters.FiltersResponseCompanion
import app.filters.GetFiltersContinuation
import app.request.CallFactory
import app.request.ResponseBody
import kotlinx.coroutines.suspendCancellableCoroutine

internal data class CallFactoryNetworkClient(val callFactory: CallFactory) {
    suspend fun <T> execute(request: FiltersResponseCompanion, block: GetFiltersContinuation<T>): T {
        val httpRequest = request.buildHttpRequest()
        val call = Call(callFactory, httpRequest)
        val response = suspendCancellableCoroutine<ResponseBody> { continuation ->
            // The callback also serves as the cancellation handler for the call.
            val callback = KeyEventHandler(call, 4, continuation)
            call.enqueue(callback)
            continuation.invokeOnCancellation(callback)
        }
        // use closes the body even if the block throws, so the block must finish reading the body
        // before it returns.
        return response.use { body ->
            block.invoke(body.toRequestInfo())
        }
    }
}
