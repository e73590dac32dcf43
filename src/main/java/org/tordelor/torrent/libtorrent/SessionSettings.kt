/*
 * The settings a stream session is opened with. timeoutMillis bounds how long releasing a ticket
 * (TorrentTaskCoroutine's releaseTicket) waits for the neighbouring holder of the same torrent
 * before the release is reported as refused.
 */
package org.tordelor.torrent.libtorrent

class SessionSettings(val timeoutMillis: Long)
