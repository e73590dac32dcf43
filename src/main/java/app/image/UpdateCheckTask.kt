/*
 * The About screen's update command (the about route's versionCommand): with a newer version
 * available it raises the update prompt, unless a dialog is showing or an update is already under
 * way; while a check runs it does nothing; otherwise it starts the installer's forced check
 * (checkForUpdateNow) on its scope, one at a time. It was kind 4
 * of the merged app.image.SwitchTask, whose other kinds include copies of library code that can't
 * be built, so it lives here.
 */
package app.image

import app.install.Available
import app.install.AvailabilityUnknown
import app.install.AvailableStatus
import app.install.CheckingForUpdates
import app.install.ContinueStatus
import app.install.KnownNewerVersion
import app.install.TvUpdateViewModel as TvUpdateHolder
import app.install.UpToDate
import app.install.UpdateIdle
import kotlinx.coroutines.launch

class UpdateCheckTask(@JvmField val payload: Any?) : Function0<Any?> {

    override fun invoke(): Any? {
        val controller = (payload as TvUpdateHolder).controller
        val aboutStatus = controller.state.value.aboutStatus
        // Only Available can open the prompt. CheckingForUpdates leaves everything as it is, and
        // the other statuses start a new check.
        when (aboutStatus) {
            is Available -> {
                val appendable = controller.lock
                synchronized(appendable) {
                    // The prompt is raised only when no dialog is showing and no update is
                    // under way. Holding the controller lock keeps this test-and-set from
                    // interleaving with another caller.
                    if (controller.state.value.dialog == UpdateIdle && !controller.storage.isActive()) {
                        val stateFlow = controller.state
                        // The compareAndSet loop retries on a stale value, so a concurrent
                        // change to other state fields is not overwritten; only dialog is
                        // replaced.
                        while (true) {
                            val value = stateFlow.value
                            if (stateFlow.compareAndSet(value, value.copy(dialog = AvailableStatus(aboutStatus.manifest, false)))) {
                                break
                            }
                        }
                    }

                }
            }

            CheckingForUpdates -> {
            }

            AvailabilityUnknown, KnownNewerVersion, UpToDate, ContinueStatus -> {
                synchronized(controller.lock) {
                    val job = controller.installJob
                    // A check is launched only when there is no job or the previous one is
                    // no longer active, so repeated calls during a check do not stack
                    // jobs.
                    if (job == null || !job.isActive) {
                        controller.installJob = controller.scope.launch {
                            controller.checkForUpdateNow()
                        }
                    }
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
        return Unit
    }
}
