/*
 * Recovery state a TorrentSession is constructed with (recovery); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class RecoveryState
