/*
 * Holds taken on a TorrentSession's pieces during playback (field playbackHolds); no use of its
 * members survived.
 */
package org.tordelor.torrent.libtorrent

class PlaybackHolds
