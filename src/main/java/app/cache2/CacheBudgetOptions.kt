/*
 * Holds a possibly unknown current byte count with a list of choices.
 */
package app.cache2

internal data class CacheBudgetOptions(val currentBytes: Long?, val choices: ArrayList<Any?>)
