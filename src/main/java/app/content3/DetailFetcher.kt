/*
 * Resolves an id to a detail model by probing each content type's endpoint in turn and mapping the
 * first successful response. The id is validated first; endpoints other than the requested type
 * are probed in the fixed order of supportedTypes. Non-404 errors reach the caller, and if every
 * type answers 404, ContentNotFoundException is thrown.
 */
package app.content3

import app.network.api.ContentApi
import app.anime.ContentType
import retrofit2.HttpException

class DetailFetcher(override val api: ContentApi) : ContentRepository {
    // Tries the requested type first, then the other types, moving on only when the API answers 404.
    suspend fun fetchDetail(id: String, requestedType: ContentType): Any {
        // Ids that fail the pattern throw before any request, with a null cause.
        if (!idPattern.matches(id)) {
            throw ContentNotFoundException(id, null)
        }
        // For example, requesting SERIES probes SERIES, MOVIE, CARTOON, ANIME, so each type is
        // tried once.
        val orderedTypes = listOf(requestedType) + supportedTypes.filterNot { type -> type == requestedType }
        var notFound: HttpException? = null
        for (type in orderedTypes) {
            try {
                return when (type) {
                    ContentType.MOVIE -> api.getMovieBySlug(id).toMovieDetail()
                    ContentType.SERIES -> api.getSeriesBySlug(id).toSeriesModel()
                    ContentType.CARTOON -> api.getCartoonBySlug(id).toMovieDetail()
                    ContentType.ANIME -> api.getAnimeBySlug(id).toAnimeDetails()
                }
            } catch (exception: HttpException) {
                // Any other status ends the search immediately.
                if (exception.code() != 404) throw exception
                // Only the last 404 is kept as the cause.
                notFound = exception
            }
        }
        throw ContentNotFoundException(id, notFound)
    }

    private companion object {
        val supportedTypes = listOf(
            ContentType.MOVIE,
            ContentType.SERIES,
            ContentType.CARTOON,
            ContentType.ANIME,
        )
        /**
         * Allows 1 to 200 Unicode letters, digits or hyphens, so an empty id is rejected.
         */
        val idPattern = Regex("[\\p{L}\\p{N}-]{1,200}")
    }
}
