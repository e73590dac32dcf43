/*
 * Copies an HTTP response body into memory under a 65536-byte cap, checking the advertised
 * Content-Length first and then counting bytes as 4 KiB chunks arrive. An oversized body cancels
 * the call and yields ResponseTooLarge, and a complete body yields Fetched with the given URL. I/O
 * errors become NetworkError unless the coroutine was cancelled.
 */
package app.update

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.Call
import okhttp3.Response

/**
 * Reads up to 65536 bytes from the body of [response] without ever
 * accumulating more than the cap. If the body exceeds the cap the call is
 * cancelled and a [ResponseTooLarge] failure is returned.
 */
internal suspend fun readBody(call: Call, response: Response, url: String): FetchResult {
    return try {
        val source = response.body ?: return FetchFailed(NetworkError("Empty response body"))

        // Fast-fail via Content-Length if advertised
        val contentLength = source.contentLength()
        // Content-Length is -1 when the size is unknown, so only a declared size above the cap
        // fails here; an unknown size falls through to counting.
        if (contentLength > 65536L) {
            call.cancel()
            return FetchFailed(ResponseTooLarge)
        }

        // Stream and stop as soon as we cross the cap
        val buffer     = ByteArrayOutputStream()
        val chunk      = ByteArray(4 * 1024)
        var streamSize = 0
        var completed  = true

        val stream = source.source().inputStream()
        try {
            while (true) {
                coroutineContext.ensureActive()

                val read = stream.read(chunk)
                if (read == -1) break

                streamSize += read
                // The check runs before writing, so the buffer never holds more than the cap:
                // after 65536 bytes, a further 1-byte read makes 65537 and stops the loop.
                if (streamSize > 65536) {
                    completed = false
                    call.cancel()
                    break
                }
                buffer.write(chunk, 0, read)
            }
        } catch (e: Throwable) {
            runCatching { stream.close() }.exceptionOrNull()?.let { e.addSuppressed(it) }
            throw e
        }

        // A failed close only matters when the whole body was read.
        if (completed) {
            stream.close()
        } else {
            runCatching { stream.close() }
        }

        if (!completed) {
            FetchFailed(ResponseTooLarge)
        } else {
            Fetched(buffer.toByteArray(), url)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: IOException) {
        // A cancelled call can surface as an IOException; this recheck turns that case into
        // cancellation instead of a NetworkError.
        coroutineContext.ensureActive()
        FetchFailed(NetworkError(e.message))
    }
}
