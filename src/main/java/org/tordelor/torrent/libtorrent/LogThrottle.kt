/*
 * Throttles a log line of a session; TorrentSession keeps one as `logThrottle`.
 */
package org.tordelor.torrent.libtorrent

class LogThrottle
