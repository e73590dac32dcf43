/*
 * Picks the storage a .torrent file is added with (TorrentSession.storageChooser, called by
 * AddTorrentTask): from the torrent's registry key, its file layout (null when the add parameters
 * carry no torrent info), the save directory and the wanted files it gives the status the key is
 * bound with, a DiskStorageStatus when the files are kept on disk under saveDir.
 */
package org.tordelor.torrent.libtorrent

import java.io.File
import org.libtorrent4j.swig.file_storage

internal interface StorageChooser {
    fun choose(
        key: String,
        layout: file_storage?,
        saveDir: File,
        wanted: List<DeclaredFile>,
        force: Boolean,
    ): TorrentAdder
}
