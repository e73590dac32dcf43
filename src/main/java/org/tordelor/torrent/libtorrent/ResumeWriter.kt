/*
 * What OneArgLambda's resume branch (kind 16) writes through: the placement it checks is still
 * open and the segment store of the resume directory. PieceSelection is the writer; TorrentSession
 * may be constructed with one.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.ReleaseStore

abstract class ResumeWriter {
    internal abstract val guard: Placement
    internal abstract val segments: ReleaseStore
}
