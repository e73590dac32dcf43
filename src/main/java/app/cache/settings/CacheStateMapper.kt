/*
 * Gives each cache-size state a settings value; only a measured byte count becomes
 * CacheReadyState.
 */
package app.cache.settings

import app.cache2.Bytes2
import app.cache2.CacheSized
import app.cache2.CacheStateUnset
import app.cache2.IdleState
import kotlin.coroutines.Continuation

// Turns the measured cache size and the configured budget into the state shown on the settings screen.
class CacheStateMapper(
    private val viewModel: SettingsViewModel,
) : Function3<CacheSized, Long?, Continuation<*>, Any?> {
    /**
     * The when serves as a value, so it must cover every CacheSized case; the budget is kept only
     * for Bytes2.
     */
    override fun invoke(
        state: CacheSized,
        budget: Long?,
        continuation: Continuation<*>,
    ) = when (state) {
        IdleState -> FilterOptionResponseCompanion
        CacheStateUnset -> CacheStateNone
        is Bytes2 -> CacheReadyState(occupiedBytes = state.value, budgetBytes = budget)
    }
}
