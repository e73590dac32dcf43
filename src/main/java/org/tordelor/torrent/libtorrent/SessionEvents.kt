/*
 * Marks a receiver of a stream session's events; TorrentSession is one and also holds the
 * SessionEvents it reports to. Nothing calls a member on it yet, so it carries none.
 */
package org.tordelor.torrent.libtorrent

interface SessionEvents
