/*
 * The stream session as BudgetAdjuster sees it: onLoadingStarted wraps the session in one when it
 * arms the deadline slot, so the adjuster reaches the session's torrent and pieces through this
 * reference and not through the whole session class.
 */
package org.tordelor.torrent.libtorrent

class SessionRef(val session: TorrentSession)
