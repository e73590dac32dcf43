/*
 * The coroutine that loads the home rows: HomeViewModel starts it at creation (refresh true, so the
 * screen shows loading first) and TvHomeCollector again when the app comes back to the foreground
 * (refresh false, so the old rows stay until the new ones arrive). It runs loadHomeCatalogs.
 */
package app.content

import account.loadHomeCatalogs
import app.home.HomeViewModel
import kotlinx.coroutines.CoroutineScope

internal class ContentJob(
    private val refresh: Boolean,
    private val viewModel: HomeViewModel,
    completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadHomeCatalogs(refresh, viewModel)
}
