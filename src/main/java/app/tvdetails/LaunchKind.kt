/*
 * What started a source load (startSourceLoad, the swap loads, the cache requests): the cache-limit
 * prompt's answer is one. A load carries it as its origin, so the steps after it can tell a load the
 * user asked for from one the player started on its own.
 */
package app.tvdetails

sealed interface LaunchKind {
    /** The user answered the cache-limit prompt by switching to a lighter source. */
    data object CacheLimitPrompt : LaunchKind
}
