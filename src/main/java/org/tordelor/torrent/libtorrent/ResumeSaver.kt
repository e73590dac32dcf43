/*
 * Takes a TorrentSession's requests to save resume data (with the reason and the torrent spec) and
 * keeps the latest one for the writer.
 */
package org.tordelor.torrent.libtorrent

class ResumeSaver {
    data class Request(val handle: Any?, val reason: String, val spec: Any?)

    @Volatile var pending: Request? = null

    fun requestSave(handle: Any?, reason: String, spec: Any?) {
        pending = Request(handle, reason, spec)
    }
}
