/*
 * Queue of hole punches (released file ranges) of a TorrentSession (field punchQueue); no use of
 * its members survived.
 */
package org.tordelor.torrent.libtorrent

class PunchQueue
