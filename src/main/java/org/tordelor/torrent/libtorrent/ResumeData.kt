/*
 * Resume data of a torrent (TorrentSession.resumeData); ResumeTorrentCoroutine only checks whether
 * one was given.
 */
package org.tordelor.torrent.libtorrent

class ResumeData
