/*
 * Reusable function reference that removes leading and trailing whitespace.
 */
package app.manifest

internal val TrimFunction: (String) -> String = String::trim
