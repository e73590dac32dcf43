/*
 * Network connectivity as seen by a session; its state goes to the health classifier.
 */
package org.tordelor.torrent.libtorrent

class ConnectivityMonitor {
    @Volatile
    var connected: Boolean = true

    fun state(): Boolean = connected
}
