/*
 * Where a torrent to stream comes from: a magnet link (Magnet) or a .torrent file at an address
 * (TorrentFile). TorrentStreamRequest carries one.
 */
package app.torrent2

sealed interface StreamSource
