/*
 * What LibTorrentSession remembers of a torrent's add under its receipt (pendingResumes): the
 * adder the torrent was added with, the proof of the pieces it started from. A later resume write
 * for the same receipt passes it on to ResumeStore.write.
 */
package org.tordelor.torrent.libtorrent

class ResumeEntry(val adder: TorrentAdder)
