/*
 * The action setPunchState runs on the registry entry of the admission window's active lease:
 * the pieces the hole punch has credited become the lease's advance in the cache manager's
 * registry. kind tags the call site as in the other merged lambdas.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.AppContext
import cache.AdvanceLease

class CacheRefresh(
    private val manager: AppContext,
    private val lease: AdvanceLease,
    private val credited: Int,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        manager.registry.applyAdvance(lease, credited.toLong())
    }
}
