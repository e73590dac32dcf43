/*
 * SearchState variant holding a message; toString prints it as Error(message=...).
 */
package app.filegrid

data class SearchError(val message: String) : SearchState {
    override fun toString(): String = "Error(message=$message)"
}
