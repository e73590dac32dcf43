/*
 * A singleton TorrentAdder for the unproven case. Equality goes by type, and the hash and label
 * are constant.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.add_torrent_params

// Ничего не доказано: параметры добавления не меняются, доказательства нет.
object UnprovenStatus : TorrentAdder {
    override fun addTorrent(params: add_torrent_params) {
    }

    override fun getHandle(): Any? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is UnprovenStatus
    }

    override fun hashCode(): Int = -1049031405

    override fun toString(): String = "Unproven"
}
