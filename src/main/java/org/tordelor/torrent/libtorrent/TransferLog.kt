/*
 * Marker type for the optional transfer log of a TorrentSession. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface TransferLog
