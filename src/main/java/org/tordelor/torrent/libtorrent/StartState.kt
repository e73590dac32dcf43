/*
 * Marker type for the start state a TorrentSession records once startup has begun. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface StartState
