/*
 * Holds a budget measure together with its age in milliseconds.
 */
package app.cache2

internal data class Snapshot(val measure: BudgetMeasure, val ageMs: Long)
