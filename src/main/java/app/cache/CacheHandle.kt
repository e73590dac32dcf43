/*
 * A handle on the cache a stream session reads from; TorrentSession keeps a main and a secondary one.
 */
package app.cache

interface CacheHandle
