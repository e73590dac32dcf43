/*
 * Meter of a TorrentSession's write rate (field writeMeter); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class RateMeter
