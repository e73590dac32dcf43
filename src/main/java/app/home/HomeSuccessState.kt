/*
 * Success state of the home screen, with one list per section. Any list may be null, and callers
 * must handle that case.
 */
package app.home

data class HomeSuccessState(
    val featuredItems: List<*>?,
    val popularMovies: List<*>?,
    val releases: List<*>?,
    val recentlyAdded: List<*>?,
    val popularCartoons: List<*>?,
    val popularSeries: List<*>?,
    val popularAnime: List<*>?
) : HomeState {
    /**
     * The printed label is Success rather than the class name, and null lists print as null.
     */
    override fun toString(): String =
        "Success(featuredItems=" + featuredItems + ", popularMovies=" + popularMovies + ", releases=" + releases +
            ", recentlyAdded=" + recentlyAdded + ", popularCartoons=" + popularCartoons + ", popularSeries=" +
            popularSeries + ", popularAnime=" + popularAnime + ")"
}
