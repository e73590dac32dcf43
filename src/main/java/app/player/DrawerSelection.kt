/*
 * Filter and sort choices from a drawer; only sort is required, the others may be null.
 */
package app.player

data class DrawerSelection(
    val genre: String?,
    val year: String?,
    val quality: String?,
    val status: String?,
    val animeType: String?,
    val sort: String,
    val kind: String?
)
