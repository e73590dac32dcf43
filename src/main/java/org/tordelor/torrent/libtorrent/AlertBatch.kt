/*
 * Stands for a batch of engine alerts waiting to be handled. TorrentSession holds it only as a field type (pendingAlert, which TorrentSession only stores); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class AlertBatch
