/*
 * The pieces a TorrentSession plans to prefetch; persistPoolPieces keeps them with the pool pieces
 * and a foreground wake only acts while a plan exists.
 */
package org.tordelor.torrent.libtorrent

class PrefetchPlan(val pieces: Set<Int>)
