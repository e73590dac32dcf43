/*
 * The reads a stream session has been told are coming. TorrentSession holds one.
 */
package hints

interface PendingReads
