/*
 * A stream request the server refused with 401 AUTH_REQUIRED: the title plays only for a signed-in
 * user. SourceLoader.loadStream reports it as its Failure, wrapping the HTTP error.
 */
package app.content3

class AuthRequiredError(message: String, cause: Throwable?) : Exception(message, cause)
