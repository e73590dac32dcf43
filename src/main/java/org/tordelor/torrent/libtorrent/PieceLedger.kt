/*
 * The piece ledger of a session.
 */
package org.tordelor.torrent.libtorrent

class PieceLedger
