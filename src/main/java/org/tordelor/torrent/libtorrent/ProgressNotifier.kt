/*
 * Receiver of a TorrentSession's progress (constructor parameter notifier); no use of its members
 * survived.
 */
package org.tordelor.torrent.libtorrent

class ProgressNotifier
