/*
 * Wraps a set of field names as a value compared by its contents.
 */
package app.storage2

internal data class Mismatch(val fields: Set<String>)
