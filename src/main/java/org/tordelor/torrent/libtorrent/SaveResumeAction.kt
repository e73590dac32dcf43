/*
 * The native call behind one queued resume save: save_resume_data on the handle, asking libtorrent
 * to write its disk cache out first when flush is set. ResumeRequestQueue runs it when the request
 * reaches the head of its handle's queue; the answer comes back as a save_resume_data alert.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

class SaveResumeAction(val handle: TorrentHandle, val flush: Boolean) : () -> Unit {
    override fun invoke() {
        if (flush) handle.saveResumeData(TorrentHandle.FLUSH_DISK_CACHE) else handle.saveResumeData()
    }
}
