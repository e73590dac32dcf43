/*
 * Coordinates the reads of a stream session. TorrentSession holds one.
 */
package reader

interface ReadCoordinator
