/*
 * A set of byte or piece ranges; TorrentSession keeps one each for requested, downloaded and
 * verified ranges. No use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class RangeSet
