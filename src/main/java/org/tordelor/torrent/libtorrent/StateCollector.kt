/*
 * Adapts a deferred into a suspend block that takes a scope; invoking it returns once the deferred
 * settles and rethrows its failure.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/** Suspends until [deferred] is completed. */
class StateCollector(
    val deferred: CompletableDeferred<*>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        deferred.await()
    }
}
