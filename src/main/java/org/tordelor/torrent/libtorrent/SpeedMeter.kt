/*
 * Marker type for the speed meter a TorrentSession is built with and keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SpeedMeter
