/*
 * Wraps a preferences DataStore: reads go through budget, whose read failures use handler mode 0,
 * and pending install permission writes are validated before the edit runs.
 */
package app.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import app.stream.PendingInstallState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class PendingInstallRepository(
    internal val dataStore: DataStore<Preferences>,
) {
    val budget: SettingsDataFlow = SettingsDataFlow(0, dataStore.data.catch(CacheBudgetErrorHandler(0)))

    /**
     * What UpdateInstaller.beginInstall decides from: the version the last accepted check targeted,
     * a dismissed version, and the install that waited for the install permission.
     */
    val pendingInstall: Flow<PendingInstallState> = budget.map {
        val entry = it as SettingsEntry
        PendingInstallState(
            latestVersionCode = entry.lastUpdateTargetVersionCode,
            manifestVersionCode = entry.dismissedUpdateVersionCode,
            pendingVersionCode = entry.pendingInstallPermissionVersionCode,
            pendingSinceMillis = entry.pendingInstallPermissionAtMs,
        )
    }

    /** Forgets the install that waited for the permission; it is read once, resumed or not. */
    suspend fun clearPendingInstall() {
        dataStore.edit {
            it.remove(PreferenceKeys.pendingInstallPermissionVersionCode)
            it.remove(PreferenceKeys.pendingInstallPermissionAtMs)
        }
    }

    suspend fun setPendingInstallPermission(versionCode: Int, atMs: Long) {
        // Zero or negative values throw IllegalArgumentException before anything is written.
        require(versionCode > 0) {
            "pendingInstallPermissionVersionCode must be positive, got $versionCode"
        }
        require(atMs > 0) {
            "pendingInstallPermissionAtMs must be positive, got $atMs"
        }
        dataStore.edit {
            it[PreferenceKeys.pendingInstallPermissionVersionCode] = versionCode
            it[PreferenceKeys.pendingInstallPermissionAtMs] = atMs
        }
    }

    /**
     * Saves what an accepted manifest left behind, in one edit: the check time, the accepted
     * version code, its publish time (ISO, as SwitchingCollector reads it back) and the backup
     * manifest URLs (a JSON array).
     */
    suspend fun updateUpdateFields(checkedAt: Long, acceptedVersionCode: Int, acceptedPublishedAt: Instant, backupUrls: List<String>) {
        dataStore.edit {
            it[PreferenceKeys.lastUpdateCheckAtMs] = checkedAt
            it[PreferenceKeys.lastUpdateTargetVersionCode] = acceptedVersionCode
            it[PreferenceKeys.lastAcceptedPublishedAt] = acceptedPublishedAt.toString()
            it[PreferenceKeys.backupManifestUrls] = JsonArray(backupUrls.map(::JsonPrimitive)).toString()
        }
    }

    /**
     * Keeps the cache budget the settings screen picked: null is the app's default (the key is
     * removed), -1 no limit, any other value a byte count. SwitchingCollector reads it back and
     * the cache manager's quota follows it.
     */
    suspend fun setCacheBudget(bytes: Long?) {
        dataStore.edit {
            if (bytes == null) it.remove(PreferenceKeys.cacheBudgetBytes) else it[PreferenceKeys.cacheBudgetBytes] = bytes
        }
    }

    /**
     * The settings screen's switches, each written by PreferenceWriter: variant 0 autoplay, 1
     * background download, 2 next-episode preparation, 3 page preparation.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun setSwitch(variant: Int, value: Boolean) {
        dataStore.edit(PreferenceWriter(value, null, variant) as suspend (MutablePreferences) -> Unit)
    }

    /** The settings screen's choices, stored by enum name as SwitchingCollector reads them back. */
    suspend fun setChoice(key: Preferences.Key<String>, name: String) {
        dataStore.edit { it[key] = name }
    }

    private companion object
}

/** The settings screen and the cache settings name this store UserPreferencesRepository. */
typealias UserPreferencesRepository = PendingInstallRepository
