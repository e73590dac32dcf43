/*
 * The state of the details screen as TvDetailsViewModel.uiState holds it: DetailsLoading while the
 * title is fetched, Success once it is there (with similar titles), ErrorResult when it could not
 * be loaded.
 */
package app.tvdetails

interface DetailsState

object DetailsLoading : DetailsState
