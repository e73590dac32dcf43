/*
 * State of a TorrentSession's reader (field readerState); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ReaderState
