/*
 * SeekThrottle's decision to drop a seek; TorrentSession ignores it.
 */
package org.tordelor.torrent.libtorrent

object SeekDropped : SeekDecision
