/*
 * Counts of the piece resets a stream session made; TorrentSession keeps one.
 */
package pieces

interface ResetStats
