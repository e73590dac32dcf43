/*
 * The common face of a catalogue title. Movie and Series implement it; rows, grids, search results
 * and details take a ContentItem and only look at the concrete class for film- or series-only data.
 */
package app.anime

interface ContentItem {
    val id: String
    val slug: String
    val title: String
    val originalTitle: String?
    val year: Int
    val streamQuality: StreamQuality?
    val streamHdr: DynamicRange?
    val poster: String?
    val backdrop: String?
    val description: String?
    val ratingKP: Double?
    val ratingIMDB: Double?
    val ratingShikimori: Double?
    val ratingMal: Double?
    val animeMeta: AnimeMeta?

    /** Movie lists genre names, Series lists Genre entries. */
    val genres: List<Any>
    val type: ContentType
    val maxSourceQuality: StreamQuality?
}
