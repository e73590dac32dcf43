/*
 * A stream session's client of the cache registry; the session unregisters it when it closes.
 */
package cache

interface CacheClient
