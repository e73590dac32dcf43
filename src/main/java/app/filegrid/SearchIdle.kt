/*
 * SearchState variant holding a list of untyped items, printed as Idle(...).
 */
package app.filegrid

/** Показ популярного контента */
data class SearchIdle(val popularContent: List<Any?>) : SearchState {
    override fun toString(): String = "Idle(popularContent=$popularContent)"
}
