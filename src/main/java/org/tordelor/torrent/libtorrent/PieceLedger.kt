/*
 * The piece ledger of a session.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class PieceLedger
