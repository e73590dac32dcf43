/*
 * Checks that a storage target can hold a piece range; TorrentSession.verifyStorage throws
 * StorageUnavailable when the check fails.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

interface StorageGate {
    suspend fun check(target: StorageTarget, range: PieceRange, strict: Boolean): Boolean
}
