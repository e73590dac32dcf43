/*
 * The three steps of one catalogue load, as ContentPageLoader and ContentFetchSuspend emit them:
 * Loading first, then Success with the value (a list of ContentItem, or a pair of that list and its
 * Pagination) or Failure with the error. The home rows and the section catalogue collect them.
 */
package app.state

sealed interface PageState {
    data object Loading : PageState

    data class Success(val value: Any?) : PageState

    data class Failure(val error: Throwable) : PageState
}
