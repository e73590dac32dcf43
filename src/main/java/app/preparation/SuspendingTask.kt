/*
 * Wraps session piece calls as suspend lambdas that run only when invoked later.
 */
package app.preparation

import app.torrent2.TorrentSession

internal fun requestPieceTask(session: TorrentSession): suspend () -> Unit = { session.requestPiece() }

internal fun fetchPieceTask(session: TorrentSession): suspend () -> Unit = { session.fetchPiece() }
