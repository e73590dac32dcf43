/*
 * The last progress snapshot of a TorrentSession (field progressSnapshot); no use of its members
 * survived.
 */
package org.tordelor.torrent.libtorrent

class ProgressSnapshot
