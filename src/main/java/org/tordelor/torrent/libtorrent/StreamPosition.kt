/*
 * Marker type for the current stream position a TorrentSession publishes. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface StreamPosition
