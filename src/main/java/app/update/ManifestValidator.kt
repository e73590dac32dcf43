/*
 * Checks a signed release manifest and decides whether this install should update, for one update
 * check. The verifier checks the payload first. The manifest fields are then checked in a fixed
 * order against this device, this package and the values stored after the last accepted manifest.
 * The first failing field decides the rejection reason. A manifest that passes yields either
 * UpToDate or Available, and both carry the published time and backup URLs for the caller to
 * persist.
 */
package app.update

import app.manifest.AcceptedManifestState
import app.manifest.AndroidReleaseManifest
import app.manifest.HostPolicy
import app.manifest.ManifestVerifier
import app.manifest.Available
import app.manifest.Platform2 as Platform
import app.manifest.RejectedOutcome
import app.manifest.RejectedResult
import app.manifest.RejectionReason
import app.manifest.UpToDate
import app.manifest.UpToDateReason
import app.manifest.UpdateAvailability
import app.manifest.UpdateConfig
import app.manifest.VerifiedManifest
import app.settings.SettingsEntry
import java.time.DateTimeException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate

internal class ManifestValidator(
    private val checker: UpdateChecker,
    private val verifier: ManifestVerifier,
    private val platform: Platform,
    private val packageName: String,
    private val currentVersionCode: Int,
    private val deviceSdk: Int,
    private val cachedEntry: SettingsEntry,
    private val now: Instant,
) : (ByteArray) -> UpdateAvailability {

    /**
     * Verifies a manifest payload and maps it to an update availability.
     */
    override fun invoke(payload: ByteArray): UpdateAvailability {
        // Both values come from the settings snapshot taken before this check, so a manifest is
        // compared against what was last accepted, not against itself.
        val lastPublishedAt = cachedEntry.lastAcceptedPublishedAt
        val lastAcceptedVersion = cachedEntry.lastUpdateTargetVersionCode

        val verified = when (val outcome = verifier.verify(payload)) {
            is RejectedOutcome -> return RejectedResult(outcome.reason)
            else -> (outcome as VerifiedManifest).manifest
        }
        // A manifest can pass the verifier and still be rejected here; only the first failing rule
        // is reported.
        verified.findRejection(lastPublishedAt)?.let { return RejectedResult(it) }

        val state = AcceptedManifestState(
            verified.publishedAt,
            verified.backupManifestUrls,
        )
        // UpToDate still carries the state, so the checker records the publish time and backup
        // URLs even when nothing is installed.
        if (verified.versionCode <= currentVersionCode) {
            return UpToDate(UpToDateReason.ALREADY_LATEST, state)
        }
        if (deviceSdk < verified.minSdk) {
            return UpToDate(UpToDateReason.MIN_SDK_UNSUPPORTED, state)
        }
        // The prompt shows only for a version newer than the last accepted one: with 5 accepted,
        // manifest 5 is Available without a prompt, and manifest 6 prompts.
        val showPrompt = lastAcceptedVersion == null || verified.versionCode > lastAcceptedVersion
        return Available(verified, showPrompt, state)
    }

    private fun AndroidReleaseManifest.findRejection(
        lastPublishedAt: Instant?,
    ): RejectionReason? = when {
        // The schema version must be exactly 1; any other value, higher or lower, is rejected
        // before other fields are read.
        schemaVersion != 1 ->
            RejectionReason.UNSUPPORTED_SCHEMA_VERSION
        platform != this@ManifestValidator.platform ->
            RejectionReason.PLATFORM_MISMATCH
        // A blank expected package name rejects every manifest, even one whose name is also blank.
        this@ManifestValidator.packageName.isBlank() || this.packageName != this@ManifestValidator.packageName ->
            RejectionReason.PACKAGE_NAME_MISMATCH
        !isValidVersion() ->
            RejectionReason.INVALID_VERSION
        versionCode <= 0 ->
            RejectionReason.INVALID_VERSION_CODE
        minSdk <= 0 ->
            RejectionReason.INVALID_MIN_SDK
        expiresAt <= publishedAt ->
            RejectionReason.INVALID_LIFETIME
        // The lifetime must also fit within the cache TTL, so a long-lived manifest cannot outlast
        // the cache window.
        Duration.between(publishedAt, expiresAt) > UpdateConfig.CACHE_TTL_MS ->
            RejectionReason.INVALID_LIFETIME
        now >= expiresAt ->
            RejectionReason.EXPIRED
        // An equal publish time is accepted, so the same manifest can be fetched again; only a
        // strictly older one counts as a rollback.
        lastPublishedAt != null && publishedAt < lastPublishedAt ->
            RejectionReason.PUBLISHED_AT_ROLLBACK
        backupManifestUrls.size > 4 ->
            RejectionReason.INVALID_BACKUP_MANIFEST_URLS
        backupManifestUrls.isNotEmpty() && backupManifestUrls.any { !HostPolicy.isManifestUrl(it) } ->
            RejectionReason.INVALID_BACKUP_MANIFEST_URLS
        // The APK URL is checked against the host policy together with the backup URLs, after
        // those URLs have passed their own checks.
        !checker.hostPolicy.hostPolicy.isAllowedSource(url, backupManifestUrls) ->
            RejectionReason.INVALID_APK_URL
        !UpdateConfig.SHA256_PATTERN.matches(sha256) ->
            RejectionReason.INVALID_SHA256
        // The size must be in the closed range 1..157,286,400, so 0 is rejected and exactly
        // 157,286,400 passes.
        sizeBytes !in 1L..MAX_APK_BYTES ->
            RejectionReason.INVALID_SIZE_BYTES
        // A missing minimum supported version is allowed; a present one must be positive.
        minSupportedVersionCode != null && minSupportedVersionCode!! <= 0 ->
            RejectionReason.INVALID_MIN_SUPPORTED_VERSION_CODE
        else -> null
    }

    private fun AndroidReleaseManifest.isValidVersion(): Boolean {
        // The version must match the whole pattern, and its first three groups are read as year,
        // month and day.
        val match = UpdateConfig.VERSION_PATTERN.matchEntire(version) ?: return false
        val (year, month, day) = match.destructured
        return try {
            // LocalDate.of throws for dates that do not exist, such as month 13 or day 31 of a
            // 30-day month, so those versions are invalid.
            LocalDate.of(year.toInt(), month.toInt(), day.toInt()); true
        } catch (_: DateTimeException) {
            false
        }
    }

    companion object {
        private const val MAX_APK_BYTES = 157_286_400L
    }
}
