/*
 * The piece layout configuration of a session, set once it is known.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class LayoutConfig
