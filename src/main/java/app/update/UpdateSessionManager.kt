/*
 * Tracks one update pipeline at a time through download, verify and install under a single lock,
 * and publishes progress through two state flows. beginDownload and beginVerify only set the state
 * and the UI value, while beginInstall claims the pending session id. That claim blocks every
 * other begin call and reset until finishSession is called with the same id. finishSession clears
 * the claim and can commit the session outside the lock, then deletes stale files in the updates
 * directory, using isPipelineActive to judge what is still in use.
 */
package app.update

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.manifest.AndroidReleaseManifest
import java.io.File

internal class UpdateSessionManager(context: Context) {

    private val updatesDir = File(context.cacheDir, "updates")
    private val onSessionCommitted: (Int) -> Unit = {
        context.packageManager.packageInstaller.abandonSession(it)
    }
    private val onLog: (String) -> Unit = { android.util.Log.w("UpdateSessionManager", it) }

    /**
     * Guards pendingSessionId, manifest and state, and every write to the two flows also happens
     * while holding it.
     */
    val lock = Any()
    var pendingSessionId: Int? = null
    private var manifest: AndroidReleaseManifest? = null

    private val _uiState = MutableStateFlow<SessionResult>(Idle)
    val uiState = _uiState.asStateFlow()

    private val _bannerInfo = MutableStateFlow<UpdateResult?>(null)
    val bannerInfo = _bannerInfo.asStateFlow()

    private var state = UpdateState.IDLE

    fun setManifest(manifest: AndroidReleaseManifest) {
        synchronized(lock) { this.manifest = manifest }
    }

    fun finishSession(sessionId: Int, result: SessionResult, shouldCommit: Boolean): Boolean {
        synchronized(lock) {
            // A null or different id means this session was already finished or never claimed, so
            // the call returns false and nothing is committed.
            val p = pendingSessionId ?: return false
            if (p != sessionId) return false
            pendingSessionId = null
            state = UpdateState.IDLE
            _bannerInfo.value = null
            _uiState.value = result
        }
        // The commit runs after the lock is released, and runCatching swallows any exception it
        // throws.
        if (shouldCommit) {
            runCatching { onSessionCommitted(sessionId) }
        }
        // Runs after the state is back to IDLE, so isPipelineActive reports false here unless
        // another begin call has come in meanwhile.
        UpdateCleaner.deleteStaleFiles(
            updatesDir = updatesDir,
            isCancelled = ::isPipelineActive,
        )
        return true
    }

    fun isPipelineActive(): Boolean = synchronized(lock) {
        pendingSessionId != null || state != UpdateState.IDLE
    }

    // UpdateInstaller's side of the claim: the manifest the last check stored, the session id it
    // waits on, whether anything runs, taking an idle pipeline for a download, and whether that
    // download still holds it (reset has not released it and no install has claimed it).
    val cachedManifest: AndroidReleaseManifest? get() = synchronized(lock) { manifest }
    val sessionId: Int? get() = synchronized(lock) { pendingSessionId }

    fun isActive(): Boolean = isPipelineActive()

    fun tryStart(): Boolean = synchronized(lock) { !isPipelineActive() && beginDownload() }

    fun isReady(): Boolean = synchronized(lock) { pendingSessionId == null && state == UpdateState.DOWNLOADING }

    fun beginDownload(): Boolean = synchronized(lock) {
        if (pendingSessionId != null) return@synchronized false
        state = UpdateState.DOWNLOADING
        _uiState.value = Downloading
        true
    }

    fun beginVerify(): Boolean = synchronized(lock) {
        if (pendingSessionId != null) return@synchronized false
        state = UpdateState.VERIFYING
        _uiState.value = Verifying
        true
    }

    fun reportLaunchFailure(sessionId: Int, e: RuntimeException) {
        // Logs only when this call actually finished the session, so a repeated report for the
        // same id stays silent.
        if (finishSession(
                sessionId = sessionId,
                result = InstallFailure(FailureReason.CONFIRM_LAUNCH_FAILED, null, e.message),
                shouldCommit = true,
            )
        ) {
            onLog("Failed to launch install confirmation for session=$sessionId: ${e.message}")
        }
    }

    fun beginInstall(sessionId: Int): Boolean {
        synchronized(lock) {
            if (pendingSessionId != null) return false
            pendingSessionId = sessionId
            state = UpdateState.INSTALLING
            _bannerInfo.value = null
            _uiState.value = Installing(sessionId)
            return true
        }
    }

    fun reset() {
        synchronized(lock) {
            // A claimed install session takes precedence over reset, so the state and the UI value
            // are left unchanged.
            if (pendingSessionId == null) {
                state = UpdateState.IDLE
                _uiState.value = Idle
            }
        }
    }

    /** The pipeline's step now (idle, downloading, verifying or installing), read under the lock. */
    fun currentState(): UpdateState = synchronized(lock) { state }
}
