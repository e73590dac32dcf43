/*
 * SearchState variant holding a query; toString prints it as Empty(query=...).
 */
package app.filegrid

data class SearchEmpty(val query: String) : SearchState {
    override fun toString(): String = "Empty(query=$query)"
}
