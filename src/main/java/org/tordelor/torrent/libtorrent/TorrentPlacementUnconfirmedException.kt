/*
 * Thrown when a torrent's placement can't be confirmed: TicketCache refuses a record whose hashes,
 * save path, cache key or native handle disagree with what it holds, and the add path refuses
 * segment files that don't match their manifest. Unchecked, as the continuations rethrow it.
 */
package org.tordelor.torrent.libtorrent

class TorrentPlacementUnconfirmedException : IllegalStateException("torrent placement unconfirmed")
