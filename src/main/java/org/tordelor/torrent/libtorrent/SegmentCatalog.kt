/*
 * Catalog of storage segments a TorrentSession is constructed with; no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class SegmentCatalog
