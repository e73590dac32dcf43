/*
 * The state of the home screen as HomeViewModel.featuredState holds it: HomeLoadingState while the
 * rows are first fetched, then HomeSuccessState with the rows or HomeErrorState when every row
 * failed. LoadStateHandler publishes them.
 */
package app.home

sealed interface HomeState

object HomeLoadingState : HomeState {
    @JvmField
    val instance = this

    override fun toString(): String = "Loading"
}
