/*
 * The memory storage of a session, when it has one.
 * TorrentSession, the per-torrent stream session, uses it: the torrent cache whose memory pool
 * holds the session's pieces, where the session drops its owner's leases and slot when its pool
 * is dropped.
 */
package org.tordelor.torrent.libtorrent

class MemoryStorage internal constructor(internal val cache: TorrentCache)
