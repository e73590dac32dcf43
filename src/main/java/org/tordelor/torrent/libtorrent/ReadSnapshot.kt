/*
 * Snapshot of a TorrentSession's reads; the session starts with an empty one and publishes it with
 * its status. start is the byte offset the latest read started at and end the playhead, both -1 in
 * the empty snapshot; SessionAccessor.setBand checks a band against them.
 */
package org.tordelor.torrent.libtorrent

class ReadSnapshot(val start: Long = -1L, val end: Long = -1L)
