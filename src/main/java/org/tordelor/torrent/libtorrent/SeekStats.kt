/*
 * Seek statistics of a TorrentSession, created empty at construction; no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class SeekStats
