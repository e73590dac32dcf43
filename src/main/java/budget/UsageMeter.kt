/*
 * Measures a stream session's cache usage; TorrentSession keeps one.
 */
package budget

interface UsageMeter
