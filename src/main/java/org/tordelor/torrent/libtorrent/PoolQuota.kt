/*
 * Memory pool quota a TorrentSession may be constructed with; no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class PoolQuota
