package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

/** Передаёт полученный handle в [TorrentSession.ticketCache] вместе с [state]. */
internal fun TorrentSession.forwardHandle(state: TorrentState2): (TorrentHandle) -> Unit = { ticketCache.bindNative(state, it) }

/**
 * The add step's callback (AddTorrentTask builds it with kind 1 for a magnet, 0 for a .torrent
 * file): the handle the native session returned is bound to the entry's ticket through
 * forwardHandle, for both kinds.
 */
internal class ForwardingHandler(val session: TorrentSession, val state: TorrentState2, val kind: Int) : (TorrentHandle) -> Any? {
    override fun invoke(handle: TorrentHandle): Any? = session.forwardHandle(state).invoke(handle)
}
