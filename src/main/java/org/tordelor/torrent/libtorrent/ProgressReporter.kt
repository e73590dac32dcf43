/*
 * Progress reporting of a TorrentSession (field progressReporter); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ProgressReporter
