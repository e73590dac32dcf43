/*
 * Where the next episode sits in its season: its number and the season's episode count. The
 * episode list's header reads it as "current of total".
 */
package app.details

data class SeasonPosition(val current: Int, val total: Int)
