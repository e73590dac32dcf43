/*
 * Book of piece priorities a TorrentSession creates empty at construction; no use of its members
 * survived.
 */
package org.tordelor.torrent.libtorrent

class PriorityBook
