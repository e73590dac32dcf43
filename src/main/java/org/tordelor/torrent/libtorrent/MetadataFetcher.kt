/*
 * Fetches torrent metadata; TorrentSession keeps one as `metadataFetcher`.
 */
package org.tordelor.torrent.libtorrent

class MetadataFetcher
