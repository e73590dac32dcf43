/*
 * Gate of a TorrentSession's resume (field resumeGate); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ResumeGate
