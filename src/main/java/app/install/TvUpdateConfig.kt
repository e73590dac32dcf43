/*
 * Holds the settings for TV update checks: primary and backup manifest sources, the expected
 * platform and package, the running version code and SDK level, build flags and an optional
 * certificate digest. expectedPackageName, sdkInt and autoCheckEnabled have no defaults and must
 * always be supplied.
 */
package app.install

import android.os.Build
import app.manifest.Platform2

data class TvUpdateConfig(
    val primaryManifestUrl: String = "https://cdn.updates.example/releases/tv/manifest.json",
    val embeddedBackupManifestUrls: List<String> = listOf(
        "https://downloads.example/releases/tv/manifest.json"
    ),
    val expectedPlatform: Platform2 = Platform2.ANDROID_TV,
    val expectedPackageName: String,
    val currentVersionCode: Int = 2026121408,
    val sdkInt: Int,
    val buildType: String = "release",
    val releaseVersion: Boolean = true,
    val autoCheckEnabled: Boolean,
    val expectedCertSha256: String? = null
) {
    companion object {
        /**
         * Takes the SDK level from the running device and leaves the manifest URLs, platform and
         * certificate digest at their defaults, so expectedCertSha256 stays null.
         */
        fun fromRelease(
            expectedPackageName: String,
            currentVersionCode: Int,
            buildType: String,
            releaseVersion: Boolean,
            autoCheckEnabled: Boolean
        ): TvUpdateConfig {
            return TvUpdateConfig(
                expectedPackageName = expectedPackageName,
                currentVersionCode = currentVersionCode,
                sdkInt = Build.VERSION.SDK_INT,
                buildType = buildType,
                releaseVersion = releaseVersion,
                autoCheckEnabled = autoCheckEnabled
            )
        }
    }
}
