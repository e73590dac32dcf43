/*
 * What the settings screen shows for the cache budget when the budget flow fails to read
 * (CacheBudgetErrorHandler mode 1): no current value and no choices.
 */
package app.cache.settings

import app.cache2.CacheBudgetOptions

internal object CacheBudgetDefaults {
    val fallback: CacheBudgetOptions = CacheBudgetOptions(null, arrayListOf())
}
