/*
 * The callback OneArgLambda hands the cache loader (kind 4 of the engine's merged lambdas): it
 * completes the waiting CacheRequest with what was loaded and returns that value.
 */
package org.tordelor.torrent.libtorrent

import cache.CacheManager
import cache.CacheRequest

class EngineLambda(
    val manager: CacheManager,
    val kind: Int,
    val request: CacheRequest,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        request.result.complete(p1)
        return p1
    }
}
