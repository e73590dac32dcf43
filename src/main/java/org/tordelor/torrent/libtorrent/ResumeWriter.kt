/*
 * Writer of resume data a TorrentSession may be constructed with; OneArgLambda writes segments
 * through one. No member survived in TorrentSession.
 */
package org.tordelor.torrent.libtorrent

class ResumeWriter
