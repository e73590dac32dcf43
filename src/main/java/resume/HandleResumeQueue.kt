/*
 * The resume saves asked for one torrent handle, in call order. libtorrent answers
 * save_resume_data with an alert that doesn't say which call it answers, so only the head of this
 * queue is ever in flight (inFlight); ResumeRequestQueue starts the next one when it completes.
 */
package resume

import org.libtorrent4j.TorrentHandle
import org.tordelor.torrent.libtorrent.ResumeRequest

class HandleResumeQueue(val handle: TorrentHandle) {
    val requests = ArrayDeque<ResumeRequest>()
    var inFlight: ResumeRequest? = null
}
