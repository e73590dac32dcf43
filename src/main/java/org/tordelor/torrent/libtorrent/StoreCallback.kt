/*
 * A callback of the memory and hybrid piece pools on the request tracker that budgets their
 * session, tagged by kind: 2 and 3 are the memory pool's store and release callbacks, 4 its evict
 * callback, 5 the hybrid pool's store callback. TorrentSession builds them with its pools.
 */
package org.tordelor.torrent.libtorrent

class StoreCallback(val tracker: RequestTracker, val kind: Int)
