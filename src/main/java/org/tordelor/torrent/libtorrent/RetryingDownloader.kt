/*
 * Downloads a URL body with bounded retries. download starts the counter at attempt 1 and runs
 * fetchWithRetries under a 30 s overall timeout. fetchWithRetries loops: it opens a connection and
 * reads all bytes, and on an IOException it asks computeWait for a jittered pause or rethrows. The
 * shared IoFailure carries the attempt number and the last error, so a timeout can still report
 * which attempt failed and why.
 */
package org.tordelor.torrent.libtorrent

import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.coroutines.coroutineContext
import kotlin.random.Random
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class RetryingDownloader(
    private val client: kotlinx.coroutines.CoroutineDispatcher,
    private val logger: Function1<Any?, Any?>,
) {
    private val downloadTimeoutMs = 30_000L
    private val connectTimeoutMs = 10_000
    private val retryPausesMs = defaultPausesMs
    private val random: Random = Random
    /**
     * Two pauses give three attempts in total.
     */
    private val maxAttempts = retryPausesMs.size + 1

    private suspend fun fetchWithRetries(
        url: URL,
        name: String,
        state: IoFailure,
        attempt: Int,
    ): ByteArray {
        while (true) {
            val attemptStartedAt = System.nanoTime()
            val error: IOException = try {
                val connection = url.openConnection()
                connection.connectTimeout = connectTimeoutMs
                connection.readTimeout = connectTimeoutMs
                val bytes = readBody(connection, attempt)
                val tookMs = (System.nanoTime() - attemptStartedAt) / 1_000_000L
                logger("$name: попытка ${state.code}/$maxAttempts — ${bytes.size} Б за $tookMs мс")
                return bytes
            } catch (e: IOException) {
                e
            }
            // If the overall timeout cancelled the coroutine, stop here instead of logging and
            // sleeping.
            coroutineContext.ensureActive()
            // Recorded first so download can attach it as the cause if the budget expires during
            // the pause.
            state.error = error
            val nextRetryMs = computeWait(state.code, error)
            val tookMs = (System.nanoTime() - attemptStartedAt) / 1_000_000L
            logger(
                "$name: попытка ${state.code}/$maxAttempts — ${describe(error)} за $tookMs мс, " +
                    (nextRetryMs?.let { "повтор через $it мс" } ?: "без повтора"),
            )
            if (nextRetryMs == null) throw error
            sleepFor(nextRetryMs)
            state.code++
        }
    }

    private suspend fun sleepFor(ms: Long) {
        kotlinx.coroutines.delay(ms)
    }

    private suspend fun readBody(connection: java.net.URLConnection, attempt: Int): ByteArray {
        return connection.getInputStream().use { it.readBytes() }
    }

    // Null means do not retry; otherwise the pause before the next attempt.
    private fun computeWait(attemptNumber: Int, error: IOException): Long? {
        // Attempt 1 gets 500 ms and attempt 2 gets 1500 ms; attempt 3 finds no pause and ends
        // retrying.
        val waitMs = retryPausesMs.getOrNull(attemptNumber - 1) ?: return null
        // HTTP errors retry only on the listed status codes, while certificate problems and parse
        // failures never retry.
        val retryable = when (error) {
            is ParseFailure -> false
            is HttpStatusException -> error.statusCode in retryableHttpCodes
            is SSLPeerUnverifiedException -> false
            is SSLHandshakeException -> error.cause !is CertificateException
            else -> true
        }
        if (!retryable) return null
        // Scales the pause by a factor in [0.75, 1.25), so 500 ms becomes 375 to 625 ms.
        val jittered = (waitMs * (0.75 + 0.5 * random.nextDouble())).toLong()
        return jittered
    }

    private fun describe(error: IOException): String {
        return when (error) {
            is HttpStatusException -> "HTTP ${error.statusCode}"
            else -> listOfNotNull(error.javaClass.simpleName, error.message).joinToString(": ")
        }
    }

    // Retries transient failures until the wall-clock budget runs out.
    @Throws(IOException::class, URISyntaxException::class)
    suspend fun download(urlText: String, attempt: Int): ByteArray {
        val url = URI(urlText).toURL()
        val name = "${url.host}${url.path}"
        val state = IoFailure().apply { code = 1 }
        // Builds, logs and throws the budget-exhausted error, citing the current attempt and
        // wrapping the last failure.
        fun give(lastError: IOException?): ByteArray =
            throw IOException("$name: бюджет ${downloadTimeoutMs} мс исчерпан на попытке ${state.code}/$maxAttempts", lastError).also {
                logger(it.message.orEmpty())
            }

        // Null means the timeout hit, while an error thrown by the last attempt passes through
        // unchanged.
        val body = withTimeoutOrNull(downloadTimeoutMs) { withContext(client) { fetchWithRetries(url, name, state, attempt) } }
        return body ?: give(state.error)
    }

    companion object {
        // Pauses between attempts — at most pauses + 1 attempts
        val defaultPausesMs: List<Long> = listOf(500, 1500)
        val retryableHttpCodes = setOf(429, 500, 502, 503, 504)
        val successCodeRange = 200..299
    }
}
