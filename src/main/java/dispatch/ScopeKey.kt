/*
 * The key of the dispatch scope a stream session runs in. TorrentSession holds one.
 */
package dispatch

interface ScopeKey
