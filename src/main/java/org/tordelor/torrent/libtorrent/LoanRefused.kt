/*
 * The answer of TorrentSession.requestLoan when no loan is granted; the read window is then
 * stalled.
 */
package org.tordelor.torrent.libtorrent

object LoanRefused
