/*
 * Marker type for the telemetry sink a TorrentSession is built with. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SessionTelemetry
