/*
 * Wraps a single reason string as its own data type.
 */
package app.cache3

internal data class NotChecked(
    val reason: String,
) : RemovalCheck
