/*
 * Runs as the handler passed to Flow.catch, so it is called once when the upstream fails, and
 * whatever it emits becomes the last value before the flow completes.
 */
package app.settings

import android.util.Log
import androidx.datastore.preferences.core.emptyPreferences
import app.cache.settings.CacheBudgetDefaults
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

// Mode 0 turns I/O errors into empty preferences; mode 1 logs the error and emits the budget fallback.
internal class CacheBudgetErrorHandler(
    private val mode: Int,
) : suspend (FlowCollector<*>, Throwable) -> Unit {

    override suspend operator fun invoke(collector: FlowCollector<*>, cause: Throwable) {
        // The collector arrives with an unknown element type, so it is cast to emit either result;
        // a downstream expecting another type fails only on receipt.
        @Suppress("UNCHECKED_CAST")
        val target = collector as FlowCollector<Any?>
        when (mode) {
            0 -> {
                // Every other failure, including cancellation, propagates unchanged.
                if (cause !is IOException) {
                    throw cause
                }
                target.emit(emptyPreferences())
            }
            else -> {
                Log.w("TvSettingsViewModel", "Не удалось прочитать бюджет кеша", cause)
                target.emit(CacheBudgetDefaults.fallback)
            }
        }
    }
}
