/*
 * Names of the native session counters that TorrentSession reads from the engine's counters for
 * its DHT log line (announce_peer requests sent, DHT messages received and sent).
 */
package org.tordelor.torrent.libtorrent

enum class SessionCounter {
    DhtAnnouncePeerOut,
    DhtMessagesIn,
    DhtMessagesOut,
}
