/*
 * Marker type for the swarm health view a TorrentSession is built with. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SwarmHealth
