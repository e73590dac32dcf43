/*
 * A request to change the selection of a torrent's cache that the stream session resolves
 * (resolveRequest).
 */
package cache

interface SelectionRequest {
    /** The pieces the request wants in the cache; resolveRequest reserves room for them. */
    val range: app.cache3.PieceRange
}
