/*
 * Storage quota of a TorrentSession on the engine; onLoadingStarted's follow-up creates it once
 * the session counts as an active request of the engine.
 */
package org.tordelor.torrent.libtorrent

class SessionQuota(val engine: LibTorrentSession)
