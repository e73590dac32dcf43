/*
 * The hooks of a MemoryShow: which session admitted the show and for which file of its torrent.
 * TorrentSession.onShowRequest builds one for each show it admits.
 */
package org.tordelor.torrent.libtorrent

class ShowHooks(val session: TorrentSession, val fileIndex: Int)
