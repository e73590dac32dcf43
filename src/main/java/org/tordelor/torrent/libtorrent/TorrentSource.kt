/*
 * Source of a torrent to open. TorrentSession is one and is also built with one.
 */
package org.tordelor.torrent.libtorrent

interface TorrentSource
