/*
 * The cache manager's budget follows the cache_budget_bytes setting of the user_preferences store
 * with the settings screen's rules: -1 is no limit, a small positive budget is raised to 4 GiB,
 * nothing stored is 8 GiB.
 */
package org.tordelor.tv

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.settings.PreferenceKeys
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CacheBudgetQuotaTest {
    @Suppress("UNCHECKED_CAST")
    private val budgetKey = PreferenceKeys.cacheBudgetBytes as Preferences.Key<Long>

    @Test
    fun theBudgetSettingSetsTheCacheQuota() = runBlocking {
        val preferences = userPreferences(ApplicationProvider.getApplicationContext<Context>())
        val quota = cacheQuota(preferences)
        assertEquals(8_589_934_592L, quota.limit.first())
        preferences.edit { it[budgetKey] = 1_000_000L }
        assertEquals(4_294_967_296L, quota.limit.first())
        preferences.edit { it[budgetKey] = 20_000_000_000L }
        assertEquals(20_000_000_000L, quota.limit.first())
        preferences.edit { it[budgetKey] = -1L }
        assertEquals(Long.MAX_VALUE, quota.limit.first())
    }
}
