/*
 * Pairs a reader context with an optional owning store and a mutable expiry.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.ReaderContext

class PendingReceipt(val owner: ResumeFileStore?, val receipt: ReaderContext, var expiry: Long)
