/*
 * How a torrent's requests are being paced, kept in TorrentStatsBase.state. RequestThrottle
 * reserves the uploaded, downloaded and wasted bytes out of a new permit only under DebtFallback;
 * no caller names another value.
 */
package org.tordelor.torrent.libtorrent

enum class RequestStrategy {
    DebtFallback,
}
