/*
 * SearchState variant with results, a nullable Pagination and a query, printed as Success(...).
 */
package app.filegrid

import app.anime.Pagination

data class SearchSuccess(val results: List<Any?>, val pagination: Pagination?, val query: String) : SearchState {
    override fun toString(): String = "Success(results=$results, pagination=$pagination, query=$query)"
}
