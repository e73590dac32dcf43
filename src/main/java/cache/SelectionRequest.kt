/*
 * A request to change the selection of a torrent's cache that the stream session resolves
 * (resolveRequest).
 */
package cache

interface SelectionRequest
