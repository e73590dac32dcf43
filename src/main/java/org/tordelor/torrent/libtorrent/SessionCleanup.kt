/*
 * Marker type for the preparation-cleanup collaborator a TorrentSession is built with. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SessionCleanup
