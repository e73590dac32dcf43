/*
 * SourceFetcher's step for an episode stream the server answered 404: the episode has no stream,
 * told apart from other failures so the caller can say so instead of showing an error.
 */
package app.content3

import retrofit2.HttpException

data class HttpError(val error: HttpException)
