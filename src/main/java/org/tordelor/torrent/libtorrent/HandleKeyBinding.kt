/*
 * One explicit binding of a torrent handle to the info-hash key its alerts are routed under.
 * LibTorrentSession.bindSink records it in torrentKeys, and resolveHashKey prefers it to a lookup
 * by the handle's hashes. (TorrentHandleEntry, the pending segment release, is another thing.)
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

class HandleKeyBinding(val handle: TorrentHandle, val key: String)
