/*
 * Registry of reads a TorrentSession is constructed with and hands to its PieceScheduler; no use
 * of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ReadRegistry
