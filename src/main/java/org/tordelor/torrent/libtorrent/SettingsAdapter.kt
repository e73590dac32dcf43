/*
 * Adapts a StorageHolder to TorrentAdder by returning the holder's settings as the handle.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.add_torrent_params

class SettingsAdapter(
    holder: StorageHolder,
) : TorrentAdder {
    val settings: PendingReceipt = holder.source

    override fun getHandle(): PendingReceipt {
        return this.settings
    }

    override fun addTorrent(params: add_torrent_params) {
        // The parameters are left unchanged.
    }
}
