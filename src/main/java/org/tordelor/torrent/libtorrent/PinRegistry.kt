/*
 * Registry a TorrentSession receives as its alertFilter; no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class PinRegistry
