/*
 * Stands for the index of a torrent's cached pieces. TorrentSession holds it only as a field type (a lateinit field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class CacheIndex
