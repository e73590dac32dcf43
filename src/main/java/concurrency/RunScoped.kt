/*
 * Runs a suspending block in a child scope of the caller, so everything the block launches has
 * ended when runScoped returns, and a failure of any of it fails the call (StatusPollCoroutine's
 * status pump).
 */
package concurrency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> runScoped(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)
