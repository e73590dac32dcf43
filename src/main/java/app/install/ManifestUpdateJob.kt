/*
 * Runs one action for a manifest: mode 0 fetches the update, and any other mode records the
 * manifest's version code as dismissed in the network source's preference data store.
 */
package app.install

import androidx.datastore.preferences.core.edit
import app.manifest.AndroidReleaseManifest
import app.settings.PreferenceKeys.dismissedUpdateVersionCode as DISMISSED_UPDATE_VERSION_CODE

internal class ManifestUpdateJob(
    private val manager: UpdateInstaller,
    private val manifest: AndroidReleaseManifest,
    private val mode: Int,
) {
    suspend fun run() {
        when (mode) {
            0 -> manager.fetchUpdate(manifest, null)
            else -> {
                val repository = manager.networkSource
                val versionCode = manifest.versionCode
                // Zero or negative version codes throw IllegalArgumentException before anything is
                // written.
                require(versionCode > 0) { "dismissedUpdateVersionCode must be positive, got $versionCode" }
                repository.dataStore.edit { it[DISMISSED_UPDATE_VERSION_CODE] = versionCode }
            }
        }
    }
}
