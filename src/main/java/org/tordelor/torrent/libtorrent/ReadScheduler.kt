/*
 * Scheduler of a TorrentSession's reads (field readScheduler); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ReadScheduler
