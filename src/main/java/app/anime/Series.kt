/*
 * Represents one series as a ContentItem, so it fits wherever that shared interface is accepted.
 * It adds series-only data: start and end years, status, season and episode totals, the seasons
 * list and an optional featured season number.
 */
package app.anime

/**
 * Only id, slug, title, year, quality, poster, type, startYear and status must be given; the rest
 * default to null, empty lists or zero.
 */
data class Series(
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
    override val genres: List<Genre> = emptyList(),
    override val type: ContentType,
    val startYear: Int,
    val endYear: Int? = null,
    val status: SeriesStatus,
    val totalSeasons: Int = 0,
    val totalEpisodes: Int = 0,
    val seasons: List<Season> = emptyList(),
    val featuredSeason: Int? = null,
    override val maxSourceQuality: StreamQuality? = null,
) : ContentItem
