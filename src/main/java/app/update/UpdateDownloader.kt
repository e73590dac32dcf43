/*
 * Downloads small documents with two OkHttp clients that never follow redirects on their own and
 * never store cookies. fetch issues a GET, bridges the callback through awaitResponse, follows at
 * most three redirects vetted by the UrlPolicy instance, and passes a 200 response to a
 * caller-supplied handler. fetchFirstAccepted builds a deduplicated candidate list, runs fetch
 * plus readBody on the given dispatcher for each candidate, then parses and tests the bytes.
 */
package app.update

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.manifest.HostPolicy
import app.manifest.HostPolicy.Companion.parseHttpsUri

/**
 * Fetches small documents over HTTP, gated by an [UrlPolicy]. Redirects
 * are followed manually (at most three hops), cookies are never sent and
 * every candidate URL is tried in turn until one yields an accepted result.
 */
class UpdateDownloader(
    baseClient: OkHttpClient,
    private val urlResolver: HostPolicy,
    private val dispatcher: CoroutineDispatcher,
) {

    /**
     * Redirects are disabled so fetch sees every 3xx and can vet each Location; the 25-second call
     * timeout bounds the whole exchange, including reading the body.
     */
    private val client = baseClient.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .cookieJar(CookieJar.NO_COOKIES)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .callTimeout(25, TimeUnit.SECONDS)
        .build()

    // Same policy with longer timeouts.
    val downloadClient = baseClient.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .cookieJar(CookieJar.NO_COOKIES)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(900, TimeUnit.SECONDS)
        .build()

    /**
     * Resumes with the Response or the IOException from the OkHttp callback, and cancels the call
     * if the coroutine is cancelled first. The caller must close the returned Response.
     */
    private suspend fun awaitResponse(call: Call): Response =
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    cont.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    cont.resume(response) { _ -> response.close() }
                }
            })
        }

    /**
     * Requests [url] with [client], following up to three redirects whose
     * targets [urlResolver] accepts. A 200 response goes to [onResponse]
     * together with the final URL; anything else goes to [onFailure].
     */
    suspend fun <T> fetch(
        client: OkHttpClient,
        url: String,
        onFailure: suspend (FetchFailure) -> T,
        onResponse: suspend (Call, Response, String) -> T,
    ): T {
        var currentUrl = url
        var redirects = 0
        while (true) {
            coroutineContext.ensureActive()
            // Asks for an unencoded body so that the Content-Length and the byte count that
            // readBody checks refer to the same bytes.
            val request = Request.Builder()
                .url(currentUrl)
                .get()
                .header("Accept-Encoding", "identity")
                .build()
            val call = client.newCall(request)
            val response = try {
                awaitResponse(call)
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                // A failure caused by cancellation is rethrown as cancellation rather than
                // reported to onFailure.
                coroutineContext.ensureActive()
                return onFailure(NetworkError(e.message))
            }

            var failure: FetchFailure? = null
            var nextUrl: String? = null
            // use closes the response on every path, including the return from onResponse, so the
            // handler must finish reading the body before it returns.
            response.use {
                val code = response.code
                if (code in REDIRECT_CODES) {
                    // redirects counts hops already followed: url to A to B to C is allowed, and a
                    // further 3xx from C fails with TooManyRedirects.
                    if (redirects >= 3) {
                        failure = TooManyRedirects
                    } else {
                        // A missing Location header and one that resolveRedirect rejects both end
                        // as BadRedirect.
                        nextUrl = response.header("Location")
                            ?.let { location -> urlResolver.resolveAllowedUrl(currentUrl, location) }
                        if (nextUrl == null) {
                            failure = BadRedirect
                        }
                    }
                } else if (code != 200) {
                    failure = HttpError(response.code)
                } else {
                    // Cancelling the coroutine also cancels the in-flight call.
                    @OptIn(InternalCoroutinesApi::class)
                    val handle = coroutineContext.job.invokeOnCompletion(onCancelling = true) { call.cancel() }
                    try {
                        return onResponse(call, response, currentUrl)
                    } finally {
                        handle.dispose()
                    }
                }
            }

            failure?.let { return onFailure(it) }
            // Reaching here means the redirect branch ran without failure, so nextUrl is non-null;
            // the other branches either returned or set failure.
            currentUrl = checkNotNull(nextUrl)
            redirects++
        }
    }

    /**
     * Tries [primaryUrl], then the embedded and stored backups, skipping
     * URLs the policy rejects and duplicates of the same host, path and
     * query. Returns the first parsed value that [accept] takes, else the
     * last rejected value, else the last failure.
     */
    suspend fun <T> fetchFirstAccepted(
        primaryUrl: String,
        embeddedBackupUrls: List<String>,
        storedBackupUrls: List<String>,
        parse: (ByteArray) -> T,
        accept: (T) -> Boolean,
    ): Any {
        val defaultFailure: FetchFailure = NoUsableUrl
        val seen = LinkedHashSet<String>()
        val candidates = ArrayList<String>()
        val allUrls = buildList(embeddedBackupUrls.size + 1 + storedBackupUrls.size) {
            add(primaryUrl)
            addAll(embeddedBackupUrls)
            addAll(storedBackupUrls)
        }
        for (candidate in allUrls) {
            // Filtering uses the static UrlPolicy checks, not the urlResolver instance used for
            // redirects.
            if (!HostPolicy.isManifestUrl(candidate)) continue
            val parsed = candidate.parseHttpsUri() ?: continue
            val query = parsed.uri.rawQuery?.let { "?$it" } ?: ""
            // The key, such as h/m?v=1, is built only from host, path and raw query, so URLs that
            // differ just in scheme or port count as one and only the earlier is kept.
            if (seen.add(parsed.normalizedHost + parsed.rawPath + query)) {
                candidates.add(candidate)
            }
        }
        if (candidates.isEmpty()) {
            return FetchExhausted(defaultFailure)
        }

        var lastFailure: FetchFailure? = null
        var lastParsed: T? = null
        var anyParsed = false
        for (url in candidates) {
            coroutineContext.ensureActive()
            // Only the network work runs on dispatcher; parse and accept run in the caller's
            // context, and an exception from either is not caught here.
            val result = withContext(dispatcher) {
                fetch<FetchResult>(client, url, { FetchFailed(it) }) { call, response, finalUrl ->
                    readBody(call, response, finalUrl)
                }
            }
            when (result) {
                is FetchFailed -> lastFailure = result.failure
                is Fetched -> {
                    val value = parse(result.bytes)
                    lastParsed = value
                    if (accept(value)) {
                        return FetchAccepted(value, url)
                    }
                    // This is set only for rejected values, and a later failure does not clear it:
                    // a failing A, a rejected B and a 404 from C return FetchRejected with B's
                    // value.
                    anyParsed = true
                }
            }
        }
        if (anyParsed) {
            return FetchRejected(lastParsed)
        }
        return FetchExhausted(lastFailure ?: defaultFailure)
    }

    companion object {
        /** HTTP status codes that trigger a redirect follow. */
        val REDIRECT_CODES: Set<Int> = setOf(301, 302, 303, 307, 308)
    }

}
