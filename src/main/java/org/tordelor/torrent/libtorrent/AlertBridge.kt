/*
 * Stands for the bridge that passes engine alerts to one session. TorrentSession holds it only as a field type (a constructor field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class AlertBridge
