/*
 * Stands for a gauge of the bandwidth a session uses. TorrentSession holds it only as a field type (a lateinit field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class BandwidthGauge
