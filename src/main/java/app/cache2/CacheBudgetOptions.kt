/*
 * Holds a possibly unknown current byte count with a list of choices.
 */
package app.cache2

data class CacheBudgetOptions(val currentBytes: Long?, val choices: ArrayList<Any?>)
