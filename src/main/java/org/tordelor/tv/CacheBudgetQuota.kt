/*
 * The settings store and the cache budget as SwitchingProvider hands them out: the user_preferences
 * DataStore (the file the settings code names) and, for the torrent cache manager (binding 0), a
 * CacheQuota that follows the cache_budget_bytes setting with the settings screen's rules: -1 is
 * no limit, a positive value is raised to at least 4 GiB, and anything else (or nothing stored)
 * is 8 GiB.
 */
package org.tordelor.tv

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import app.cache2.CacheQuota
import app.settings.PreferenceKeys
import java.io.File
import kotlinx.coroutines.flow.map

fun userPreferences(context: Context): DataStore<Preferences> =
    PreferenceDataStoreFactory.create {
        File(context.applicationContext.filesDir, "datastore/" + "user_preferences" + ".preferences_pb")
    }

fun cacheQuota(preferences: DataStore<Preferences>): CacheQuota =
    CacheQuota(
        preferences.data.map { stored ->
            val bytes = stored[PreferenceKeys.cacheBudgetBytes] as? Long
            when {
                bytes == -1L -> Long.MAX_VALUE
                bytes != null && bytes > 0L -> maxOf(bytes, 4_294_967_296L)
                else -> 8_589_934_592L
            }
        },
    )
