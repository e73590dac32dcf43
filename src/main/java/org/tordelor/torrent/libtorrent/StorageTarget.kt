/*
 * Marker type for the storage target a TorrentSession checks with its StorageGate before using a piece range. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface StorageTarget
