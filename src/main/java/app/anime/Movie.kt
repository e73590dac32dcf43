/*
 * Holds one film's catalog entry, implementing ContentItem and adding film-only fields such as
 * quality, runtime, file size, directors, actors and sources.
 */
package app.anime

data class Movie(
    override val id: String,
    override val slug: String,
    override val title: String,
    override val originalTitle: String? = null,
    override val year: Int,
    val quality: VideoQuality,
    override val streamQuality: StreamQuality? = null,
    override val streamHdr: DynamicRange? = null,
    override val poster: String?,
    override val backdrop: String? = null,
    override val description: String? = null,
    override val ratingKP: Double? = null,
    override val ratingIMDB: Double? = null,
    override val ratingShikimori: Double? = null,
    override val ratingMal: Double? = null,
    override val animeMeta: AnimeMeta? = null,
    override val genres: List<String> = emptyList(),
    override val type: ContentType,
    val duration: String? = null,
    val durationMinutes: Int? = null,
    val size: String? = null,
    val directors: List<Person> = emptyList(),
    val actors: List<Person> = emptyList(),
    val sources: List<Any> = emptyList(),
    override val maxSourceQuality: StreamQuality? = null
) : ContentItem {
    /**
     * Returns a data-class copy with only type replaced, so a Movie can be re-tagged without
     * passing every other field again.
     */
    fun withType(type: ContentType) = copy(type = type)
}
