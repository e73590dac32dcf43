/*
 * Runs an in-app update flow: it checks for a release manifest, downloads the APK, verifies it
 * against the manifest and hands it to a session writer, publishing each step as a TvUpdateUiState
 * through a StateFlow. A check starts on construction, and beginInstall later either resumes a
 * recently recorded pending install or offers a release queued for the automatic prompt and
 * starts one more check. installUpdate,
 * requestPermissionAndWait and restartDownload all lead into fetchUpdate, which claims the shared
 * session through storage.tryStart and marks its own attempt with a fresh ManifestHolder. Fields
 * here are guarded by the lock monitor, the session manager's fields by its own lock, and
 * beginInstall is serialized by a coroutine Mutex. Tokens and holders let a coroutine that reset
 * or a newer request has replaced see that it is stale and leave state alone.
 */
package app.install

import android.content.Context
import app.manifest.AndroidReleaseManifest
import app.manifest.ManifestVerifier
import app.manifest.UpdateConfig
import app.settings.PendingInstallRepository
import app.stream.PendingInstallState
import app.update.ApkSignatureReader
import app.update.AwaitingUserAction
import app.update.CompletedInstall
import app.update.FailedInstall
import app.update.InProgress
import app.update.InstallCommitted
import app.update.InstallFailure
import app.update.InstallPending
import app.update.InstallPermissionMissing
import app.update.InvalidResult
import app.update.SessionWriter
import app.update.UpdateChecker
import app.update.UpdateReporter
import app.update.UpdateSessionManager
import app.update.VerifiedDownloader
import app.update.DownloadFailure
import app.update.ExceptionFailure
import app.update.HashMismatch
import app.update.IoFailure
import app.update.SizeExceeded
import app.update.SizeMismatch
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.time.Clock
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

class UpdateInstaller internal constructor(
    private val config: TvUpdateConfig,
    private val downloader: UpdateChecker,
    private val updateCache: ManifestVerifier,
    private val policy: UpdateConfig,
    internal val networkSource: PendingInstallRepository,
    private val fetcher: VerifiedDownloader,
    private val scheduler: ApkSignatureReader,
    private val installer: SessionWriter,
    internal val storage: UpdateSessionManager,
    private val reporter: UpdateReporter,
    internal val scope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) {
    /**
     * UTC clock used both for the manifest check's current time and for judging how old a
     * persisted pending install is.
     */
    private val clock = Clock.systemUTC()
    internal val defaultState = ElapsedRealtimeClock

    /**
     * Availability and status are always changed through copy, so a path that updates one half
     * keeps whatever the other path last wrote.
     */
    internal val state = MutableStateFlow(TvUpdateUiState(AvailabilityUnknown, UpdateIdle))

    val stateScope: StateFlow<TvUpdateUiState> = state.asStateFlow()

    /**
     * Set either by a resumed pending install or by beginInstall's compareAndSet, so beginInstall
     * starts at most one check through that path, and none after a resume.
     */
    private val restartRequested = AtomicBoolean(false)

    private val mutex = Mutex()
    /**
     * Monitor for pendingUpdate, currentTask, currentToken and permissionJob, and for state
     * changes that depend on them.
     */
    internal val lock = Any()

    private var paused = false
    private var started = false

    private var pendingUpdate: AndroidReleaseManifest? = null
    /**
     * Each fetchUpdate call makes its own holder and compares it with this field before every
     * state change, so a cleared or replaced task stops publishing.
     */
    internal var currentTask: ManifestHolder? = null
    /**
     * Set by requestPermissionAndWait and consumed by fetchUpdate or onAppInstalled, whichever
     * reaches it first; reset clears it so a late result from that request is dropped.
     */
    private var currentToken: Any? = null
    private var permissionJob: Job? = null
    private var installing = false
    internal var installJob: Job? = null

    init {
        // The first manifest check starts as soon as the object is built.
        scope.launch { checkForUpdate() }
    }

    // Reports a failed preparation, but only for the request that is still current.
    private fun onAppInstalled(
        token: Any,
        versionCode: Int,
        shouldRetry: Boolean,
    ) {
        synchronized(lock) {
            if (currentToken == token) {
                currentToken = null
                // When the check result isFinished, the pending manifest is dropped and
                // availability becomes UpToDate before the failure status is shown.
                if (shouldRetry) clearPending()
                reportError(BrakeAction.NETWORK_OR_DOWNLOAD, RetryAction(versionCode))
            }
        }
    }

    /**
     * Repeats the manifest check for one expected version and downloads only if the check returns
     * that exact version code; nothing starts while an earlier job is active or the session
     * manager is busy.
     */
    private fun requestPermissionAndWait(
        context: Context,
        versionCode: Int,
    ) {
        synchronized(lock) {
            if (permissionJob != null && permissionJob!!.isActive) return // already on-going
            if (storage.isActive())
                return

            val token = Any()
            currentToken = token
            // PreparingStatus is one of the two states reset can cancel, so this request can be
            // abandoned before its download begins.
            state.update { it.copy(dialog = PreparingStatus) }

            permissionJob = scope.launch {
                val result = downloader.checkForUpdate(
                    primaryManifestUrl = config.primaryManifestUrl,
                    fallbackManifestUrls = config.embeddedBackupManifestUrls,
                    platform = config.expectedPlatform,
                    packageName = config.expectedPackageName,
                    currentVersionCode = config.currentVersionCode,
                    deviceSdk = config.sdkInt,
                    verifier = updateCache,
                    force = false,
                    now = clock.instant(),
                )
                val manifest = result.toStatus()?.manifest
                // Example: a resume asks for version 42 and the check now returns 43, so no
                // download starts and the request fails with RetryAction(42).
                if (manifest != null && manifest.versionCode == versionCode) {
                    fetchUpdate(manifest, token)
                } else {
                    onAppInstalled(token, versionCode, result.isFinished())
                }
            }
        }
    }

    fun installUpdate(
        context: Context,
        manifest: AndroidReleaseManifest,
    ) {
        // Without the permission to request package installs, only an ErrorStatus for the manifest
        // is published and nothing is downloaded.
        if (!context.packageManager.canRequestPackageInstalls()) { // needs permission
            synchronized(lock) {
                if (permissionJob != null && permissionJob!!.isActive) return // already on-going

                if (storage.isActive())
                    return

                state.update { it.copy(dialog = PermissionRequired(manifest)) }
            }
            return
        } else {
            // no permission required, let's go
            synchronized(lock) {
                if (permissionJob != null && permissionJob!!.isActive) return // already on-going
                if (storage.isActive())
                    return

                // Launched without a token, so fetchUpdate skips the token check and only has to
                // win storage.tryStart.
                permissionJob = scope.launch { fetchUpdate(manifest, null) }
            }
            return
        }
    }

    suspend fun beginInstall(context: Context) {
        // The Mutex keeps two callers from consuming the same persisted pending install or both
        // starting a check.
        mutex.withLock {
            val pendingInstall = networkSource.pendingInstall.first()
            state.update { current ->
                if (current.aboutStatus == AvailabilityUnknown) {
                    val currentVersionCode = config.currentVersionCode
                    // Example: latestVersionCode null, manifestVersionCode 12 and current version
                    // 10 give KnownNewerVersion; if both are null the result is UpToDate.
                    val knownVersionCode = pendingInstall.latestVersionCode ?: pendingInstall.manifestVersionCode
                    val availability = if (knownVersionCode != null && knownVersionCode > currentVersionCode) {
                        KnownNewerVersion
                    } else {
                        UpToDate
                    }
                    current.copy(aboutStatus = availability)
                } else {
                    current
                }
            }

            // A resumed install, even one that only flagged the restart, ends the call before any
            // new check.
            if (canInstallNow(context, pendingInstall)) {
                return
            }
            // The page that shows the update dialogs is up: a release a check queued for the
            // automatic prompt is offered now, and one a later check queues at once.
            synchronized(lock) { started = true }
            resumePending()
            if (!config.autoCheckEnabled) {
                return
            }
            if (restartRequested.compareAndSet(false, true)) {
                checkForUpdate()
                return
            }
        }
    }

    /**
     * Returns true when a recorded install was resumed, or would have been but the install
     * permission is missing, and false when there is no record or it is too old or not newer.
     */
    private suspend fun canInstallNow(
        context: Context,
        policy: PendingInstallState,
    ): Boolean {
        val pendingVersionCode = policy.pendingVersionCode
        val pendingSince = policy.pendingSinceMillis
        if (pendingVersionCode == null && pendingSince == null) {
            return false
        }
        val now = clock.instant()
        val currentVersionCode = config.currentVersionCode
        val nowMillis = now.toEpochMilli()
        // Only an install of a newer version started at most ten minutes ago is resumed.
        val shouldResume = pendingVersionCode != null && pendingSince != null &&
            pendingVersionCode > 0 && pendingSince > 0L &&
            currentVersionCode < pendingVersionCode &&
            nowMillis >= pendingSince && nowMillis - pendingSince <= 600_000L
        // The stored record is cleared before the decision returns, so it is consumed once whether
        // or not it is resumed; a record started 700000 ms ago is cleared and then rejected.
        networkSource.clearPendingInstall()
        if (!shouldResume) {
            return false
        }
        restartRequested.set(true)
        if (!context.packageManager.canRequestPackageInstalls()) {
            // Without install permission the resume counts as handled, but no download or check
            // starts.
            return true
        }
        val versionCode = requireNotNull(pendingVersionCode)
        // The cached manifest is read under the session manager's own lock and reused only for the
        // same version before its expiry; otherwise the manifest is fetched again for that
        // version.
        val cached = synchronized(storage.lock) {
            storage.cachedManifest?.takeIf { it.versionCode == versionCode && now.isBefore(it.expiresAt) }
        }
        if (cached != null) {
            state.update { it.copy(aboutStatus = Available(cached)) }
            installUpdate(context, cached)
        } else {
            requestPermissionAndWait(context, versionCode)
        }
        return true
    }

    suspend fun fetchUpdate(
        manifest: AndroidReleaseManifest,
        token: Any?,
    ) {
        val holder = ManifestHolder(manifest)
        // The token check and storage.tryStart run in one critical section, so two callers cannot
        // both claim the session or both consume one token.
        val claimed = synchronized(lock) {
            // A token-bound request only proceeds while it is still the current one.
            if (token != null) {
                if (currentToken !== token) return@synchronized false
                currentToken = null
            }
            if (storage.tryStart()) {
                currentTask = holder
                state.update { it.copy(dialog = DownloadingStatus(manifest, 0L, manifest.sizeBytes, 0)) }
                true
            } else {
                false
            }
        }
        if (!claimed) return

        var downloadedFile: File? = null
        var failure: DownloadFailure? = null
        // Starting below any real count makes the first Running event always publish, while
        // repeated byte counts are skipped.
        var lastReportedBytes = Long.MIN_VALUE
        try {
            fetcher.download(manifest).collect { progress ->
                if (progress is CompletedInstall) {
                    downloadedFile = progress.file
                } else if (progress is FailedInstall) {
                    failure = progress.error
                } else if (progress is InProgress) {
                    if (progress.downloadedBytes == lastReportedBytes) return@collect
                    lastReportedBytes = progress.downloadedBytes
                    synchronized(lock) {
                        // A download that reset or another task has replaced keeps running but no
                        // longer touches the UI state.
                        if (currentTask == holder) {
                            state.update {
                                it.copy(dialog = DownloadingStatus(manifest, progress.downloadedBytes, progress.totalBytes, if (progress.totalBytes > 0) (progress.downloadedBytes * 100 / progress.totalBytes).toInt() else 0))
                            }
                        }
                    }
                }
            }

            val path = downloadedFile ?: run {
                synchronized(lock) {
                    if (currentTask == holder) {
                        currentTask = null
                        storage.reset()
                        // The failure's kind as brakeFor maps it; out of storage offers no retry.
                        val brake = failure?.let { brakeFor(it) } ?: BrakeAction.NETWORK_OR_DOWNLOAD
                        reportError(brake, if (brake != BrakeAction.INSUFFICIENT_STORAGE) InstallManifest(manifest) else null)
                    }
                }
                return
            }
            val canInstall = synchronized(lock) {
                // Switching to InstallingStatus needs both ownership and a ready session;
                // otherwise the downloaded file is deleted on the IO dispatcher and nothing else
                // changes.
                if (currentTask == holder && storage.isReady()) {
                    state.update { it.copy(dialog = InstallingStatus) }
                    true
                } else {
                    false
                }
            }
            if (!canInstall) {
                withContext(ioDispatcher) { path.delete() }
                return
            }

            // Checking the APK against the manifest is file work, so it runs on the IO dispatcher;
            // an InvalidResult deletes the file, releases the session and reports CORRUPTED_FILE.
            val verification = withContext(ioDispatcher) { scheduler.verify(path, manifest) }
            if (verification is InvalidResult) {
                withContext(ioDispatcher) { path.delete() }
                synchronized(lock) {
                    if (currentTask == holder) {
                        currentTask = null
                        storage.reset()
                        reportError(BrakeAction.CORRUPTED_FILE, InstallManifest(manifest))
                    }
                }
                return
            }

            // Committed and pending results return with the file, currentTask and the session left
            // in place.
            when (installer.install(path, manifest)) {
                is InstallCommitted -> return
                InstallPermissionMissing -> {
                    withContext(ioDispatcher) { path.delete() }
                    synchronized(lock) {
                        if (currentTask == holder) {
                            currentTask = null
                            storage.reset()
                            // Same ErrorStatus the no-permission branch of installUpdate
                            // publishes, here after the session is released.
                            state.update { it.copy(dialog = PermissionRequired(manifest)) }
                        }
                    }
                }
                InstallPending -> return
                is InstallFailure -> {
                    // The file is deleted only while this call still owns the task.
                    val stillCurrent = synchronized(lock) { currentTask == holder }
                    if (stillCurrent) {
                        withContext(ioDispatcher) { path.delete() }
                    }
                    synchronized(lock) {
                        if (currentTask == holder) {
                            currentTask = null
                            // A session waiting for the user keeps its state.
                            if (storage.uiState.value !is AwaitingUserAction) {
                                storage.reset()
                            }
                            reportError(BrakeAction.INSTALL_FAILED, InstallManifest(manifest))
                        }
                    }
                }
            }
        } catch (t: CancellationException) {
            // On cancellation an owner with no session id yet releases the session and deletes its
            // downloaded file; once a session id exists, both file and session are kept.
            val leftover = synchronized(lock) {
                if (currentTask == holder) {
                    val sessionId = synchronized(storage.lock) { storage.sessionId }
                    if (sessionId == null) {
                        currentTask = null
                        storage.reset()
                        downloadedFile
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            if (leftover != null) {
                // NonCancellable lets the delete finish inside a coroutine that is already
                // cancelled, and the rethrow below keeps the cancellation going.
                withContext(NonCancellable + ioDispatcher) { leftover.delete() }
            }
            throw t
        }
    }

    /**
     * Runs the check with debug updates disallowed; a finished result marks the app up to date,
     * and an available one is stored in the session manager, which is where canInstallNow later
     * finds its cached manifest.
     */
    internal suspend fun checkForUpdate() {
        val result = downloader.checkForUpdate(
            primaryManifestUrl = config.primaryManifestUrl,
            fallbackManifestUrls = config.embeddedBackupManifestUrls,
            platform = config.expectedPlatform,
            packageName = config.expectedPackageName,
            currentVersionCode = config.currentVersionCode,
            deviceSdk = config.sdkInt,
            verifier = updateCache,
            force = false,
            now = clock.instant(),
        )
        if (result.isFinished()) {
            clearPending()
            return
        }

        val available = result.toStatus() ?: return
        val pending = available.manifest
        storage.setManifest(pending)
        state.update {
            it.copy(
                aboutStatus = Available(
                    manifest = pending,
                ),
            )
        }

        // Only a result that asks for an automatic prompt is queued as pendingUpdate and offered
        // through resumePending.
        if (available.shouldPromptAutomatically) {
            synchronized(lock) { pendingUpdate = pending }
            resumePending()
        }
    }

    /**
     * The check the About screen's update command asks for (CheckUpdateContinuation's checkForUpdate,
     * whose lines stand here): it shows that a check is under way and forces the manifest fetch, so
     * a check made less than a day earlier, such as the one at start, does not skip it. A release
     * found is stored and shown as Available; an up-to-date answer clears pending state, and any
     * other result shows that the check failed, which the command can start again.
     */
    internal suspend fun checkForUpdateNow() {
        state.update { it.copy(aboutStatus = CheckingForUpdates) }
        val result = downloader.checkForUpdate(
            primaryManifestUrl = config.primaryManifestUrl,
            fallbackManifestUrls = config.embeddedBackupManifestUrls,
            platform = config.expectedPlatform,
            packageName = config.expectedPackageName,
            currentVersionCode = config.currentVersionCode,
            deviceSdk = config.sdkInt,
            verifier = updateCache,
            force = true,
            now = clock.instant(),
        )
        // A non-null manifest means there is a release to offer; it is stored before the screen
        // state changes.
        val availableManifest = result.toStatus()?.manifest
        if (availableManifest != null) {
            storage.setManifest(availableManifest)
            // Holding lock turns clearing pendingUpdate and reading paused, the dialog and the
            // download flag into one step for everyone else who takes the same lock.
            synchronized(lock) {
                pendingUpdate = null
                // The available dialog opens only while paused, with no other dialog showing and
                // no download running; otherwise the current dialog is kept.
                val showAvailableDialog = paused &&
                    state.value.dialog == UpdateIdle &&
                    !storage.isActive()
                state.update {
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
                result.isFinished() -> clearPending()
                else -> state.update { it.copy(aboutStatus = ContinueStatus) }
            }
        }
    }

    private fun clearPending() {
        synchronized(lock) {
            pendingUpdate = null
            state.update { it.copy(aboutStatus = UpToDate) }
        }
    }

    /**
     * Moves a queued manifest to PausedStatus, requiring install permission, only when no session
     * is active, started is set and the status is idle; the manifest is taken out of the queue as
     * it is shown.
     */
    private fun resumePending() {
        synchronized(lock) {
            if (storage.isActive()) return
            if (!started) return
            if (state.value.dialog != UpdateIdle) return
            val pending = pendingUpdate ?: return
            pendingUpdate = null
            state.update {
                it.copy(
                    dialog = AvailableStatus(
                        manifest = pending,
                        isAutomatic = true,
                    ),
                )
            }
        }
    }

    /**
     * Works only from PausedStatus; it drops a queued manifest of the same version, goes idle and
     * launches fetchUpdate without a token, which publishes DownloadingStatus once it claims the
     * session.
     */
    fun restartDownload() {
        val restart = synchronized(lock) {
            val currentStatus = state.value.dialog as? AvailableStatus ?: return
            val pending = pendingUpdate
            if (pending != null && pending.versionCode == currentStatus.manifest.versionCode) {
                pendingUpdate = null
            }
            state.update { it.copy(dialog = UpdateIdle) }
            currentStatus.manifest
        }

        scope.launch {
            fetchUpdate(restart, null)
        }
    }

    /**
     * "Later" on the available dialog: the dialog closes and ManifestUpdateJob records the offered
     * version as dismissed in the preferences.
     */
    fun dismissUpdate() {
        val dismissed = synchronized(lock) {
            val current = state.value.dialog as? AvailableStatus ?: return
            state.update { it.copy(dialog = UpdateIdle) }
            current.manifest
        }
        scope.launch { ManifestUpdateJob(this@UpdateInstaller, dismissed, 1).run() }
    }

    /** Cancel on the permission dialog, Close on the error dialog: the dialog closes. */
    fun closeDialog() {
        state.update { if (it.dialog is PermissionRequired || it.dialog is ErrorStatus) it.copy(dialog = UpdateIdle) else it }
    }

    /**
     * Retry on the error dialog, from the step it names: the manifest's download again, or the
     * check for that version again.
     */
    fun retry(context: Context) {
        when (val next = (state.value.dialog as? ErrorStatus)?.retryAction) {
            is InstallManifest -> installUpdate(context, next.manifest)
            is RetryAction -> requestPermissionAndWait(context, next.versionCode)
            else -> Unit
        }
    }

    internal fun reportError(
        failure: BrakeAction,
        nextStep: InstallState?,
    ) {
        // Only the status is replaced, so the availability already shown stays.
        state.update { current ->
            current.copy(
                dialog = ErrorStatus(
                    kind = failure,
                    retryAction = nextStep,
                ),
            )
        }
    }

    // Cancels a download or preparation that is still running.
    fun reset() {
        // Only a download or preparation can be cancelled; clearing the token and task first makes
        // running coroutines see they are stale before their job is cancelled.
        val job = synchronized(lock) {
            val status = state.value.dialog

            if (status is DownloadingStatus || status is PreparingStatus) {
                val job = permissionJob
                permissionJob = null
                currentToken = null
                currentTask = null
                storage.reset()
                state.update { it.copy(dialog = UpdateIdle) }
                job
            } else return
        }
        // The job is cancelled after the monitor is released.
        job?.cancel()
    }

    companion object {
        /**
         * The error a failed download is shown with: a refused or broken connection is a network
         * error, a body whose size or SHA-256 differs from the manifest is a corrupted file, and
         * a failure writing the partial file or moving it into place is the device's storage.
         */
        fun brakeFor(error: DownloadFailure): BrakeAction = when (error) {
            is IoFailure -> BrakeAction.NETWORK_OR_DOWNLOAD
            SizeExceeded, SizeMismatch, HashMismatch -> BrakeAction.CORRUPTED_FILE
            is ExceptionFailure -> BrakeAction.INSUFFICIENT_STORAGE
        }
    }
}
