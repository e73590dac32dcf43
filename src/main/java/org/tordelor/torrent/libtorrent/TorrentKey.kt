/*
 * Names one torrent by its info hash (hex): the owner of a torrent task and the key a storage
 * target is assigned under in the engine's storage registry.
 */
package org.tordelor.torrent.libtorrent

data class TorrentKey(val infoHash: String)
