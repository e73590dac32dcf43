/*
 * Adds a User-Agent of example-tv/<version> to requests for apiHost, but only when the package
 * name is org.example.tv; all other requests pass through unchanged.
 */
package app.auth

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response

class UserAgentInterceptor(
    context: Context,
    val apiHost: String,
) : Interceptor {
    /**
     * The version is cut at the first '-', then at '+'. For example, 2.3.1-beta+45 becomes 2.3.1,
     * and a missing versionName gives example-tv/.
     */
    val userAgent = if (context.packageName == "org.example.tv") {
        val versionName = context.packageManager
            .getPackageInfo(context.packageName, 0)
            .versionName
            .orEmpty()
            .substringBefore('-')
            .substringBefore('+')
        "example-tv/$versionName"
    } else {
        null
    }

    override fun intercept(chain: Chain): Response {
        val request = chain.request()
        // A null agent or another host forwards the original request.
        val userAgent = userAgent?.takeIf { request.url.host == apiHost } ?: return chain.proceed(request)
        return chain.proceed(
            request.newBuilder()
                .header("User-Agent", userAgent)
                .build()
        )
    }
}
