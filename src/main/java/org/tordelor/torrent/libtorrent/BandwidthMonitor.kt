/*
 * Stands for the shared bandwidth monitor handed to a session. TorrentSession holds it only as a field type (the bandwidth constructor field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class BandwidthMonitor
