/*
 * SearchState while a list is on its way: the popular titles or the results for a typed query.
 * SearchViewModel starts in it.
 */
package app.filegrid

data object SearchLoading : SearchState
