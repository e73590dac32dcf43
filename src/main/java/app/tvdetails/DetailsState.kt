/*
 * The state of the details screen as TvDetailsViewModel.uiState holds it: DetailsLoading while the
 * title is fetched, Success once it is there (with similar titles), DetailsError when it could not
 * be loaded.
 */
package app.tvdetails

interface DetailsState

object DetailsLoading : DetailsState

data class DetailsError(val message: String) : DetailsState
