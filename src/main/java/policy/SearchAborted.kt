/*
 * Thrown by BoundedSearch.run when the search is stopped before it finishes; it carries the
 * estimate to use instead, which TorrentSession.estimateIndex takes as its result.
 */
package policy

class SearchAborted(val result: IndexEstimate) : Exception("index search aborted")
