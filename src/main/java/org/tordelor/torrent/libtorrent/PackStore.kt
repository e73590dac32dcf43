/*
 * The store of piece packs; TorrentSession reads its ledger.
 */
package org.tordelor.torrent.libtorrent

class PackStore(val ledger: Any?)
