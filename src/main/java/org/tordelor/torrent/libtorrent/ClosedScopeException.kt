/*
 * Thrown when a torrent is opened on a session scope that has already been closed: the metadata
 * wait of OpenTorrentCoroutine stops with it instead of adding to a dead session.
 */
package org.tordelor.torrent.libtorrent

class ClosedScopeException : IllegalStateException("torrent session scope is closed")
