/*
 * Where a session's metadata comes from, when known.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class MetadataSource
