/*
 * Where a TorrentSession currently plays (field playbackTarget); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class PlaybackTarget
