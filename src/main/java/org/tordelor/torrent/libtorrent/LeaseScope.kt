/*
 * The scope of a lease; its registry is the LeaseRegistry the lease is released to.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class LeaseScope(val registry: Any)
