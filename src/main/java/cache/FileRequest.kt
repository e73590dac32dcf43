/*
 * A request for a file of the torrent that StreamSource.confirmFile answers: whether it was
 * written and confirmed.
 */
package cache

interface FileRequest
