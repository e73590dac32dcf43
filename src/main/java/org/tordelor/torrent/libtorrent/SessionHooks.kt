/*
 * Marker type for the optional hooks holder a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SessionHooks
