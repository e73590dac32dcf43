/*
 * Builds progress flows for a series, handing this repository to the fetch coroutine that feeds
 * them.
 */
package app.content3

import app.tordelor.fetch.FetchCoroutine
import app.network.api.ContentApi
import app.settings.ProgressFlow

class SeriesRepository(val api: ContentApi) {
    /**
     * The Int id becomes the fetch's progress value, and seriesId becomes its id.
     */
    fun observeSeries(id: Int, seriesId: String): ProgressFlow = ProgressFlow(
        fetch = FetchCoroutine(
            repository = this,
            id = seriesId,
            progress = id
        )
    )
}
