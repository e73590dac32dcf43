/*
 * Holds the validated value and the URL that served it. The value is untyped, so callers cast it
 * to the type they expect.
 */
package app.update

/** Successful mirror result together with the URL that served it. */
internal data class MatchedResult(
    val value: Any?,
    val sourceUrl: String,
) : UpdateFetchResult {
    override fun toString(): String = "Matched(value=$value, sourceUrl=$sourceUrl)"
}
