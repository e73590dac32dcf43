/*
 * Tracker of a TorrentSession's reads (field readTracker); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ReadTracker
