/*
 * Plans pieces to fetch; TorrentSession logs its current plan.
 */
package org.tordelor.torrent.libtorrent

interface PiecePlanner {
    fun currentPlan(): Any?
}
