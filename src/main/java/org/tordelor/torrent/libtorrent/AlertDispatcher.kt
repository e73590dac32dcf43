/*
 * Stands for the dispatcher that hands queued alerts to their handlers. TorrentSession holds it only as a field type (a lateinit field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class AlertDispatcher
