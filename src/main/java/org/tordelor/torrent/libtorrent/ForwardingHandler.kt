package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

/** Передаёт полученный handle в [ManagerRegistration.registry] вместе с [state]. */
internal fun ManagerRegistration.forwardHandle(state: TorrentState2): (TorrentHandle) -> Unit = { registry.bindNative(state, it) }
