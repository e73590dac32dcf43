/*
 * What a torrent is added with besides its metadata: proof of the pieces already on disk. When the
 * engine builds the native add_torrent_params it lets the adder write into them (addTorrent), and
 * getHandle gives the receipt the proof rests on. ResumeLoader picks one: TorrentParamsCopier
 * (resume data checked against the files, copied into the params), SettingsAdapter (the by-hash
 * fallback) or UnprovenStatus (nothing proven, params left as they are). apply records the adder
 * in the session's pending resumes under the receipt, under the receipt's lock
 * (LibTorrentSession.saveResumeState).
 */
package org.tordelor.torrent.libtorrent

import app.storage2.ReaderContext
import org.libtorrent4j.swig.add_torrent_params

interface TorrentAdder {
    fun addTorrent(params: add_torrent_params)

    fun getHandle(): Any?

    fun apply(receipt: ReaderContext, session: LibTorrentSession) {
        session.pendingResumes[receipt] = ResumeEntry(this)
    }
}
