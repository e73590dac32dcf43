/*
 * Marker type for the queue of waiting readers a TorrentSession is built with. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface WaitQueue
