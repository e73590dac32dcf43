/*
 * Thrown by SourceSelector3.refresh when the fetch of fresh torrent sources for a candidate gives
 * no list; the selection that asked for the refresh sees it as a failed refresh of that candidate.
 */
package app.preparation

class SourceRefreshException(message: String) : Exception(message)
