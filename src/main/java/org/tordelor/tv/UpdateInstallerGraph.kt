/*
 * The update installer as SwitchingProvider hands it out (binding 1, read by TvUpdateViewModel):
 * one OkHttp client with the app's DnsResolver under an UpdateDownloader that HostPolicy's default
 * hosts bound, the manifest check, download, signature and install session pieces over it, and the
 * settings, install sessions and install coordinator of bindings 23, 45 and 16. The manifest URL,
 * the allowed hosts and the public keys are UpdateServerSettings (settings a system property
 * overrides); TvUpdateConfig keeps its backup mirror and version. No public key ships in the
 * settings, so ManifestVerifier refuses every manifest until one is set.
 */
package org.tordelor.tv

import android.content.Context
import android.os.Build
import app.install.TvUpdateConfig
import app.install.UpdateServerSettings
import app.install.UpdateInstaller
import app.manifest.HostPolicy
import app.manifest.ManifestVerifier
import app.manifest.UpdateConfig
import app.settings.PendingInstallRepository
import app.update.ApkSignatureReader
import app.update.DownloadClient
import app.update.SessionWriter
import app.update.UpdateChecker
import app.update.UpdateDownloader
import app.update.UpdateSessionManager
import app.update.VerifiedDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import updater.UpdateInstallCoordinator
import java.io.File
import java.time.Clock

internal fun updateInstaller(
    context: Context,
    settings: PendingInstallRepository,
    sessions: UpdateSessionManager,
    coordinator: UpdateInstallCoordinator,
): UpdateInstaller {
    val servers = UpdateServerSettings(context)
    val hostPolicy = HostPolicy(servers.allowedHosts)
    val downloader = UpdateDownloader(OkHttpClient.Builder().dns(DnsResolver()).build(), hostPolicy, Dispatchers.IO)
    val updateConfig = UpdateConfig(hostPolicy)
    return UpdateInstaller(
        TvUpdateConfig(primaryManifestUrl = servers.manifestUrl, expectedPackageName = context.packageName, sdkInt = Build.VERSION.SDK_INT, autoCheckEnabled = true),
        UpdateChecker(DownloadClient(downloader), updateConfig, settings),
        ManifestVerifier(servers.publicKeys, Clock.systemUTC()),
        updateConfig,
        settings,
        VerifiedDownloader(File(context.cacheDir, "updates"), downloader, Dispatchers.IO),
        ApkSignatureReader(context),
        SessionWriter(context, sessions, Dispatchers.IO),
        sessions,
        coordinator,
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
        Dispatchers.IO,
        Dispatchers.Main,
    )
}
