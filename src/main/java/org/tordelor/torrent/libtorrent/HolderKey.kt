/*
 * The key of a holder in the session's holder registry; TorrentSession.acquireHold marks its entry
 * playing.
 */
package org.tordelor.torrent.libtorrent

class HolderKey
