/*
 * Monitors the peers of a session.
 */
package org.tordelor.torrent.libtorrent

class PeerMonitor
