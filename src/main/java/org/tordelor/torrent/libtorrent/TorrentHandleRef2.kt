/*
 * Pairs a torrent reference with an optional string key.
 */
package org.tordelor.torrent.libtorrent

import background.TorrentRef

class TorrentHandleRef2(val handle: TorrentRef, val key: String?)
