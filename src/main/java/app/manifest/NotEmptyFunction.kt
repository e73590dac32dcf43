/*
 * Predicate reference, true for any string of at least one character.
 */
package app.manifest

internal val NotEmptyFunction: (String) -> Boolean = String::isNotEmpty
