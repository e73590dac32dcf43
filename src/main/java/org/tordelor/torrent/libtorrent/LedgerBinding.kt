/*
 * Pairs a replaceable ledger with its fixed reader context store.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.ReaderContext
import app.cache3.PackLedger

class LedgerBinding(var ledger: PackLedger, val store: ReaderContext?)
