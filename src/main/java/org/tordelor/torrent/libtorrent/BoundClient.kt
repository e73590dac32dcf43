/*
 * The target WaitTracker.selectTarget binds: the earliest disk failure heard since its time marks,
 * or none when a mark exists but no failure qualified. Once bound, the tracker keeps answering
 * with it.
 */
package org.tordelor.torrent.libtorrent

data class BoundClient(val failure: DiskFailure?)
