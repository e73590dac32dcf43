/*
 * What the search screen shows: the popular titles before anything is typed (SearchIdle), the
 * found titles with their page (SearchSuccess), nothing found for a word (SearchEmpty) or a failed
 * request (SearchError). SearchViewModel holds the current one and the search grid draws it.
 */
package app.filegrid

interface SearchState
