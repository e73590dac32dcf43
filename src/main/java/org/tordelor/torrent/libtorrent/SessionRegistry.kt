/*
 * Marker type for the registry a TorrentSession is entered in. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SessionRegistry
