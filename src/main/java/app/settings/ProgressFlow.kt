/*
 * A cold flow of a load's steps (PageState: Loading, then Success or Failure) run by its fetch
 * body each time it is collected; SeriesRepository.observeSeries builds one around a
 * FetchCoroutine.
 */
package app.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

class ProgressFlow(fetch: suspend (FlowCollector<Any>) -> Unit) : Flow<Any> by flow({ fetch(this) })
