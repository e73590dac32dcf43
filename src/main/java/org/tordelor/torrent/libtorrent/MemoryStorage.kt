/*
 * The memory storage of a session, when it has one.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class MemoryStorage
