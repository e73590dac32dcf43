/*
 * Turns update status events from one install task into installer state. Progress events are
 * throttled and published as a DownloadingStatus dialog, a completion stores the downloaded file
 * in the shared holder, and a failure ends the task and reports an error. The timing and holder
 * refs are shared with whoever creates the collector. Every state change happens under
 * manager.lock and only while manager.currentTask is still the expected holder, so events from a
 * superseded task are dropped.
 */
package app.install

import app.manifest.AndroidReleaseManifest
import app.update.CompletedInstall
import app.update.FailedInstall
import app.update.InProgress
import app.update.UpdateStatusEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ManifestStatusCollector(
    private val manager: UpdateInstaller,
    private val timing: Ref.LongRef,
    private val holder: Ref.ObjectRef<Any?>,
    private val expected: ManifestHolder,
    private val manifest: AndroidReleaseManifest,
) : FlowCollector<UpdateStatusEvent> {
    override suspend fun emit(value: UpdateStatusEvent) {
        when (value) {
            is InProgress -> {
                // The value from manager.defaultState() is the clock reading that is compared
                // against the last publish time in timing.element.
                val now = manager.defaultState().toLong()
                // Progress is published at most every 500 ms, except at the start and the end of a download
                val boundary = value.downloadedBytes == 0L || value.downloadedBytes >= value.totalBytes
                // Long.MIN_VALUE in timing.element means nothing has been published yet, so the
                // first event always passes; for example, with the last publish at 1000 and now at
                // 1300, a mid-download event returns early, and at 1600 it publishes.
                if ((!boundary && timing.element != Long.MIN_VALUE && now - timing.element < 500L)) return
                // The timestamp is recorded before the task check, so an event from a stale task
                // still resets the throttle window.
                timing.element = now
                synchronized(manager.lock) {
                    // The identity check is inside the lock, so a replaced or cancelled task
                    // cannot overwrite the state of the new one.
                    if (manager.currentTask !== expected) return
                    manager.state.update {
                        it.copy(
                            dialog = DownloadingStatus(
                                manifest,
                                value.downloadedBytes,
                                value.totalBytes,
                                value.progressPercent(),
                            )
                        )
                    }
                }
            }

            is CompletedInstall -> holder.element = value.file
            is FailedInstall -> synchronized(manager.lock) {
                if (manager.currentTask !== expected) return
                // The task is cleared and its storage released before the error is reported, so
                // any retry starts without an active task.
                manager.currentTask = null
                manager.storage.reset()
                val brake = UpdateInstaller.brakeFor(value.error)
                // Retrying makes no sense when the device is out of storage
                val retry = if (brake != BrakeAction.INSUFFICIENT_STORAGE) InstallManifest(manifest) else null
                manager.reportError(brake, retry)
            }
        }
    }
}
