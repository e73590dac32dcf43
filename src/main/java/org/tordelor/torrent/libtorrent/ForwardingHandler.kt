package org.tordelor.torrent.libtorrent

/** Передаёт полученный handle в [PieceCache.dispatcher] вместе с [state]. */
internal fun PieceCache.forwardHandle(state: TorrentState2): (TorrentHandle) -> Unit = { dispatcher.dispatch(state, it) }
