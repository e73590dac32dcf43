/*
 * Log of a TorrentSession's seeks, created empty at construction; no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class SeekLog
