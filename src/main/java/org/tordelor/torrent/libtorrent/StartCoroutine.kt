package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineScope

/** Suspend-блок, возвращающий результат ожидания [PieceContext.source]. */
internal fun PieceContext.sourceBlock(): suspend CoroutineScope.() -> Any? = { session.completion.await() }
