/*
 * The four kinds of title the catalogue holds. Every ContentItem carries one, and the details route
 * and the watch history pass it along so the right detail call (movie, series, cartoon, anime) is made.
 */
package app.anime

enum class ContentType {
    ANIME,
    CARTOON,
    MOVIE,
    SERIES,
}
