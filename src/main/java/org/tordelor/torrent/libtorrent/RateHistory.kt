/*
 * History of a TorrentSession's transfer rates (field rateHistory); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class RateHistory
