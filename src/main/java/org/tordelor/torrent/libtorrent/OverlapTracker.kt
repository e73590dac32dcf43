/*
 * Tracks receipts of other files whose pieces overlap this file's, by file ordinal, within a time
 * window.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

import policy.ReceiptSpan

class OverlapTracker(val spans: List<ReceiptSpan>, val ordinal: Int, val windowMs: Long)
