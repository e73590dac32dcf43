/*
 * Rate sampler a TorrentSession is constructed with; no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class RateSampler
