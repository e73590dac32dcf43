/*
 * Thrown by DetailFetcher.fetchDetail when the id is not a valid slug, or when every content type's
 * endpoint answered 404; the cause is the last 404, null when no request was made.
 */
package app.content3

class ContentNotFoundException(val id: String, cause: Throwable?) : Exception("Content not found: $id", cause)
