/*
 * Pairs a filter value string with its label string.
 */
package app.anime

data class FilterItem(val value: String, val label: String)
