/*
 * Marker type for the web seeds of a TorrentSession. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface WebSeedPool
