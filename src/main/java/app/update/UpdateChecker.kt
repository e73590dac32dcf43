/*
 * Runs one update check: it may skip the check, fetch the manifest from the mirrors, and save the
 * result. It reads the settings snapshot once and uses it for the daily skip check and as the
 * baseline for ManifestValidator. The mirror client tries the primary, fallback and cached backup
 * URLs with that validator. Settings are written only when a manifest is matched, so failed or
 * rejected checks leave the last-check time unchanged and the next call tries again.
 */
package app.update

import app.manifest.ManifestVerifier
import app.manifest.Platform2 as Platform
import app.manifest.UpdateAvailability
import app.manifest.UpdateConfig
import app.manifest.Available
import app.manifest.RejectedResult as RejectedAvailability
import app.settings.PendingInstallRepository
import app.settings.SettingsEntry
import java.time.Instant
import kotlinx.coroutines.flow.first

/**
 * Fetches update manifests through [DownloadClient], verifies them,
 * and persists the accepted manifest state.
 */
class UpdateChecker(
    private val apiClient: DownloadClient,
    val hostPolicy: UpdateConfig,
    private val settings: PendingInstallRepository,
) {

    /**
     * Checks the configured release manifests. Unless [force] is set, a check
     * made within a day of the previous one is skipped.
     */
    suspend fun checkForUpdate(
        primaryManifestUrl: String,
        fallbackManifestUrls: List<String>,
        platform: Platform,
        packageName: String,
        currentVersionCode: Int,
        deviceSdk: Int,
        verifier: ManifestVerifier,
        force: Boolean,
        now: Instant,
    ): InstallResult {
        val entry = settings.budget.first() as SettingsEntry
        val nowMs = now.toEpochMilli()

        // Skip the network probe unless the caller explicitly wants one or
        // enough time has passed.
        if (!force) {
            val last = entry.lastUpdateCheckAtMs
            // With last = 1,000 and nowMs = 86,400,999, the gap 86,399,999 is under the budget, so
            // the check is skipped. If the clock is earlier than last, the check runs.
            if (last != null && last > 0 && nowMs >= last && nowMs - last < PLAYBACK_BUDGET) {
                return Skipped.instance
            }
        }

        val cachedEntry = entry
        val validator = ManifestValidator(
            checker = this,
            verifier = verifier,
            platform = platform,
            packageName = packageName,
            currentVersionCode = currentVersionCode,
            deviceSdk = deviceSdk,
            cachedEntry = cachedEntry,
            now = now,
        )
        // The predicate marks Rejected availabilities, so the client can tell a manifest that was
        // read but refused apart from one that was accepted.
        return when (
            val outcome = apiClient.recover(
                primaryManifestUrl,
                fallbackManifestUrls,
                cachedEntry.backupManifestUrls,
                validator,
                { it is RejectedAvailability },
            )
        ) {
            is LastFailure -> FailedUpdate(outcome.lastError)
            is RejectedResult -> Rejected((outcome.value as RejectedAvailability).reason)
            is MatchedResult -> {
                val availability = outcome.value as UpdateAvailability
                // Both Available and UpToDate carry accepted state, so a matched result without it
                // is an invariant failure and throws.
                val accepted = requireNotNull(availability.state)
                // When already up to date, the installed version code is stored as the accepted
                // one.
                val acceptedVersionCode =
                    (availability as? Available)?.manifest?.versionCode
                        ?: currentVersionCode
                // These checks throw before anything is written, so invalid values never reach
                // settings.
                require(nowMs > 0L) { "checkedAtMs must be positive, got $nowMs" }
                require(acceptedVersionCode > 0) {
                    "targetVersionCode must be positive, got $acceptedVersionCode"
                }
                // The check time, version code, publish time and backup URLs are written together.
                // The next check uses them for the skip, the rollback check, the prompt and the
                // extra mirrors.
                settings.updateUpdateFields(
                    checkedAt = nowMs,
                    acceptedVersionCode = acceptedVersionCode,
                    acceptedPublishedAt = accepted.lastAcceptedPublishedAt,
                    backupUrls = accepted.backupManifestUrls as List<String>,
                )
                EvaluatedUpdate(availability, outcome.sourceUrl)
            }
        }
    }

    private companion object {
        const val PLAYBACK_BUDGET = 24L * 60 * 60 * 1000
    }
}
