/*
 * Thrown by AddTorrentTask for a source that names neither a magnet link nor a .torrent file yet
 * (UnresolvedSource): there is nothing to add to the session.
 */
package org.tordelor.torrent.libtorrent

class UnresolvedSourceException : IllegalStateException("torrent source is not resolved")
