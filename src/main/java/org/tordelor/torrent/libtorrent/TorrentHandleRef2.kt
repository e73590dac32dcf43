/*
 * Pairs a torrent reference with an optional string key.
 */
package org.tordelor.torrent.libtorrent

import app.background.TorrentHandle as TorrentRef

class TorrentHandleRef2(val handle: TorrentRef, val key: String?)
