/*
 * A callback on a torrent handle, chosen by kind: 1 is the handle ticker's tick, 0 the pace
 * controller's. TorrentSession builds both at construction.
 */
package org.tordelor.torrent.libtorrent

class HandleCallback(val handle: Any?, val kind: Int)
