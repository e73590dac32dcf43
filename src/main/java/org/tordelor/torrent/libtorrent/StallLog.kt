/*
 * Log of stalls of one TorrentSession, created with the session.
 */
package org.tordelor.torrent.libtorrent

class StallLog
