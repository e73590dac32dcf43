/*
 * A budget measure that carries the reason measuring failed.
 */
package app.cache2

internal data class Failed(val reason: String) : BudgetMeasure
