/*
 * Carries a list of candidates as a FiltersResponseCompanion value.
 */
package app.tvdetails

data class Fresh(val candidates: List<Any>) : FiltersResponseCompanion
