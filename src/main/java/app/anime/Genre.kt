/*
 * Pairs a numeric genre id with its name.
 */
package app.anime

data class Genre(val id: Int, val name: String)
