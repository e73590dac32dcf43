/*
 * How startStream opens a stream: an already known handle source of the torrent to reuse
 * (resolveHandle takes it unless it is only a TorrentEntry; null makes a new one from the request).
 */
package org.tordelor.torrent.libtorrent

internal class StreamOptions(val cached: TorrentHandleSource? = null)
