package app.torrent.download

import android.util.Log

import app.download.DownloadIdle as StopOutcome
import app.download.StopCause as StopStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

import org.tordelor.torrent.service.TorrentDownloadService

import predicates.SwitchedOffPredicate

import watchers.StopRequestWatcher

/** Waits until the setting is switched off, then reports the stop and ends the download. */
fun stopWhenSwitchedOff(
    setting: StateFlow<*>,
    svc: TorrentDownloadService,
    infoHash: String,
    scope: CoroutineScope,
): suspend CoroutineScope.() -> Unit = {
    setting.first(SwitchedOffPredicate(2, 2, null))
    Log.i("TorrentDownloadSvc", "background download stopped: ${StopReason.SwitchedOff}")
    svc.reportState(infoHash, StopOutcome(StopStatus.SwitchedOff))
    svc.stopIfCurrent(scope)
}

/** Waits for the first value the stop watcher accepts. */
fun awaitStopRequest(
    setting: StateFlow<*>,
    svc: TorrentDownloadService,
    infoHash: String,
    scope: CoroutineScope,
): suspend CoroutineScope.() -> Unit = {
    setting.first(StopRequestWatcher(svc, infoHash, scope, null))
}
