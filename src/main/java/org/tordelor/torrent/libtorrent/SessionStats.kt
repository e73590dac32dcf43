/*
 * Marker type for the statistics source a TorrentSession is built with and keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SessionStats
