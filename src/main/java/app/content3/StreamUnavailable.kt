/*
 * A stream request the server answered with 404 STREAM_NOT_AVAILABLE: the title exists but has no
 * stream now. SourceLoader.loadStream reports it as its Failure, wrapping the HTTP error.
 */
package app.content3

class StreamUnavailable(cause: Throwable) : Exception("stream not available", cause)
