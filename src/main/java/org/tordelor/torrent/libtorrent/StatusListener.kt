/*
 * Marker type for the listener a TorrentSession tells about status changes. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface StatusListener
