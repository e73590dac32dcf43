/*
 * The engine's record of where each registered torrent lies on disk (registerTorrentTask): a name
 * maps to its path and the storage policy its files are kept under. A registration that does not
 * replace keeps the name's earlier one; the registration in force is returned.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap
import storage.StoragePolicy

class TorrentPathStore {
    class Registration(val name: String, val path: String, val policy: StoragePolicy?)

    private val registrations = ConcurrentHashMap<String, Registration>()

    fun register(name: String, path: String, replace: Boolean, policy: StoragePolicy?): Registration {
        val registration = Registration(name, path, policy)
        if (replace) {
            registrations[name] = registration
            return registration
        }
        return registrations.putIfAbsent(name, registration) ?: registration
    }
}
