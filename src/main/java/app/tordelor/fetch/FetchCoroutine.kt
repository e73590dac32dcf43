/*
 * The body of SeriesRepository.observeSeries' flow: fetches one season of a series (id) with its
 * episodes through the repository's ContentApi, progress being the season number, and emits the
 * steps of the load as the other content loaders do: Loading, then Success with the Season or
 * Failure with the error. Cancellation passes through.
 */
package app.tordelor.fetch

import app.content3.SeriesRepository
import app.content3.toSeason
import app.state.PageState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

class FetchCoroutine(
    private val repository: SeriesRepository,
    private val id: String,
    private val progress: Int,
) : suspend (FlowCollector<Any>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any>) {
        collector.emit(PageState.Loading)
        val step = try {
            PageState.Success(repository.api.getSeason(id, progress).toSeason())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            PageState.Failure(e)
        }
        collector.emit(step)
    }
}
