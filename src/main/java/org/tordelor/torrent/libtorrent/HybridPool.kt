/*
 * The piece pool of a hybrid (memory and disk) session, built by TorrentSession when the request
 * tracker is hybrid.
 */
package org.tordelor.torrent.libtorrent

class HybridPool(
    val host: Any,
    val pieceLength: Int,
    val pool: Any?,
    val store: Any,
    val clock: Any?,
    val pressureHook: Any?,
    val evictionHook: Any?,
    val callback: Any,
    val counterFields: Any,
)
