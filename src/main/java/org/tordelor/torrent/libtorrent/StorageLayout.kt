/*
 * Marker type for the storage layout a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface StorageLayout
