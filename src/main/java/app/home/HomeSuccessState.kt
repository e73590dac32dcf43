/*
 * Success state of the home screen, with one list per section. Any list may be null, and callers
 * must handle that case.
 */
package app.home

data class HomeSuccessState(
    @JvmField val featuredItems: List<*>?,
    @JvmField val popularMovies: List<*>?,
    @JvmField val releases: List<*>?,
    @JvmField val recentlyAdded: List<*>?,
    @JvmField val popularCartoons: List<*>?,
    @JvmField val popularSeries: List<*>?,
    @JvmField val popularAnime: List<*>?
) : HomeState {
    /**
     * The printed label is Success rather than the class name, and null lists print as null.
     */
    override fun toString(): String =
        "Success(featuredItems=" + featuredItems + ", popularMovies=" + popularMovies + ", releases=" + releases +
            ", recentlyAdded=" + recentlyAdded + ", popularCartoons=" + popularCartoons + ", popularSeries=" +
            popularSeries + ", popularAnime=" + popularAnime + ")"
}
