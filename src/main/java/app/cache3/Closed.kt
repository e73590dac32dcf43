/*
 * Wraps a single reason string in its own data type.
 */
package app.cache3

internal data class Closed(
    val why: String,
)
