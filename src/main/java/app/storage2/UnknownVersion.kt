/*
 * Wraps a version string as a value compared by its contents.
 */
package app.storage2

internal data class UnknownVersion(val version: String)
