/*
 * The test awaitStopRequest waits on: it accepts the first value of the background download
 * setting that switches it off, and on that value reports the download of [infoHash] stopped as
 * switched off and stops the service, unless a newer download has replaced [scope] (the same steps
 * stopWhenSwitchedOff takes after its wait). Any other value is passed over. Like
 * SwitchedOffPredicate it was one of the minified build's suspend lambdas, built with no
 * completion.
 */
package watchers

import android.util.Log
import app.download.DownloadIdle
import app.download.StopCause
import app.torrent.download.StopReason
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.tordelor.torrent.service.TorrentDownloadService

class StopRequestWatcher(
    private val svc: TorrentDownloadService,
    private val infoHash: String,
    private val scope: CoroutineScope,
    completion: Continuation<Any?>?,
) : suspend (Any?) -> Boolean {
    override suspend fun invoke(value: Any?): Boolean {
        if (value != false) return false
        Log.i("TorrentDownloadSvc", "background download stopped: ${StopReason.SwitchedOff}")
        svc.reportState(infoHash, DownloadIdle(StopCause.SwitchedOff))
        svc.stopIfCurrent(scope)
        return true
    }
}
