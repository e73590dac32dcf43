/*
 * Snapshot of a TorrentSession's reads; the session starts with an empty one and publishes it with
 * its status. No use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ReadSnapshot
