/*
 * A loan a LoanPool granted for one read window. TorrentSession settles it through its source's
 * pool when the window is applied (committed) or abandoned.
 */
package org.tordelor.torrent.libtorrent

class GrantedLoan(val source: Source, val handle: Any?) {
    /** Where the loan came from; [pool] is the LoanPool that settles it. */
    class Source(val pool: Any)
}
