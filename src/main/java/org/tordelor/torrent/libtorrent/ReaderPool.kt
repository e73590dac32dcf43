/*
 * Pool of readers of a TorrentSession (field readerPool); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ReaderPool
