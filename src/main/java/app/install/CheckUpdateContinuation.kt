/*
 * Runs update work for an UpdateInstaller. showInstallerIssue mirrors download progress into the
 * about status and reports completion or failure back to storage. checkForUpdate fetches the
 * manifest with a forced refresh, then publishes an available release, clears pending state or
 * marks the check as continuing. Every state change goes through controller.state.update.
 */
package app.install

import kotlinx.coroutines.flow.update

class CheckUpdateContinuation(
    private val controller: UpdateInstaller
) {
    /**
     * Each emission first replaces the about status with StatusOverride(status); only Completed
     * and Failed are then passed back to storage.
     */
    suspend fun showInstallerIssue() {
        // Collecting a StateFlow never completes; it only ends when the coroutine is cancelled.
        controller.storage.state.collect { status ->
            controller.state.update { it.copy(aboutStatus = StatusOverride(status)) }
            when (status) {
                is UpdateDownloadState.Completed -> controller.storage.onDownloadCompleted(status.file, status.manifest)
                is UpdateDownloadState.Failed -> controller.storage.onDownloadFailed(status.message)
                else -> Unit
            }
        }
    }

    suspend fun checkForUpdate() {
        controller.state.update { it.copy(aboutStatus = CheckingForUpdates) }
        val result = controller.downloader.checkForUpdate(
            primaryManifestUrl = controller.config.primaryManifestUrl,
            embeddedBackupManifestUrls = controller.config.embeddedBackupManifestUrls,
            expectedPlatform = controller.config.expectedPlatform,
            expectedPackageName = controller.config.expectedPackageName,
            currentVersionCode = controller.config.currentVersionCode,
            sdkInt = controller.config.sdkInt,
            updateCache = controller.updateCache,
            forceRefresh = true,
            nowMillis = controller.clock.instant()
        )
        // A non-null manifest means there is a release to offer; it is stored before the screen
        // state changes.
        val availableManifest = result.toStatus()?.manifest
        if (availableManifest != null) {
            controller.storage.updateManifest(availableManifest)
            // Holding controller.lock turns clearing pendingUpdate and reading paused, the dialog
            // and the download flag into one step for everyone else who takes the same lock.
            synchronized(controller.lock) {
                controller.pendingUpdate = null
                // The available dialog opens only while paused, with no other dialog showing and
                // no download running; otherwise the current dialog is kept.
                val showAvailableDialog = controller.paused &&
                    controller.state.value.dialog == UpdateIdle &&
                    !controller.storage.isDownloading()
                controller.state.update {
                    it.copy(
                        aboutStatus = Available(availableManifest),
                        dialog = if (showAvailableDialog) AvailableStatus(availableManifest, false) else it.dialog
                    )
                }
            }
        } else {
            // When there is no manifest, a finished result clears pending state; any other result
            // sets the about status to ContinueStatus.
            when {
                result.isFinished -> controller.clearPending()
                else -> controller.state.update { it.copy(aboutStatus = ContinueStatus) }
            }
        }
    }

}
