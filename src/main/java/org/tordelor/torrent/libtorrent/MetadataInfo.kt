/*
 * The metadata of a torrent once fetched.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class MetadataInfo
