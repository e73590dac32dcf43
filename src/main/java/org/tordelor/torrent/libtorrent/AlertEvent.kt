/*
 * One engine alert as handed to a stream session. TorrentSession.onAlert queues every event
 * whose type is not 12; session.StreamSession declares onAlert with it.
 */
package org.tordelor.torrent.libtorrent

interface AlertEvent {
    val type: Int
}
