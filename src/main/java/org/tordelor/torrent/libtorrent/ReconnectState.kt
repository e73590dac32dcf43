/*
 * Reconnect state of a TorrentSession (field reconnect); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ReconnectState
