/*
 * Turns a refused request into what the viewer is told: a 403 whose error body carries the code
 * GEO_BLOCKED becomes a GeoBlockedException with the server's message. SourceLoader and
 * SourceFetcher map their failures through it. Moved out of HelperUtils' merged helpers.
 */
package app.util2

import app.network.errors.ErrorBodyParser
import failures.GeoBlockedException
import org.tordelor.network.error.ApiErrorBody
import retrofit2.HttpException

/** Replaces a 403 response whose error code is GEO_BLOCKED with a [GeoBlockedException]. */
fun Exception.mapGeoBlocked(): Throwable {
    val e = this
    var result: Throwable = e
    // Any other exception, or a 403 whose body cannot be parsed, is returned unchanged as
    // the same object.
    if (e is HttpException && e.code() == 403) {
        val body: ApiErrorBody? = ErrorBodyParser.parseErrorBody(e)
        if (body != null) {
            // The code in detail wins, and the top-level code is used only when detail or
            // its code is null; the message is picked the same way, so code and message
            // may come from different levels.
            val code = body.detail?.code ?: body.code
            if (code == "GEO_BLOCKED") {
                val message = body.detail?.message ?: body.message
                result = GeoBlockedException(message)
            }
        }
    }
    return result
}
