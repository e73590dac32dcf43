/*
 * Wraps a preferences DataStore: reads go through budget, whose read failures use handler mode 0,
 * and pending install permission writes are validated before the edit runs.
 */
package app.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import app.data.watch.SelectionRange
import kotlinx.coroutines.flow.catch

class PendingInstallRepository(
    private val dataStore: DataStore<Preferences>,
) {
    val budget: SettingsDataFlow = SettingsDataFlow(0, dataStore.data.catch(CacheBudgetErrorHandler(0)))

    suspend fun setPendingInstallPermission(versionCode: Int, atMs: Long) {
        // Zero or negative values throw IllegalArgumentException before anything is written.
        require(versionCode > 0) {
            "pendingInstallPermissionVersionCode must be positive, got $versionCode"
        }
        require(atMs > 0) {
            "pendingInstallPermissionAtMs must be positive, got $atMs"
        }
        SelectionRange.edit(dataStore, GetFiltersContinuation(versionCode, atMs))
    }

    private companion object
}
