/*
 * A reader of one TorrentSession's file, as TorrentSession.openReader hands out a fresh one per
 * caller: it keeps the session, the check that tells it the session is closed, an optional
 * tracer and the reader defaults (how many pieces to read ahead).
 */
package org.tordelor.torrent.libtorrent

import app.stream.StreamReader

class SessionReader(
    val session: TorrentSession,
    val isClosed: () -> Boolean,
    val tracer: Any?,
    val defaults: ReaderDefaults,
) : StreamReader
