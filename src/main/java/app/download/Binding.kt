/*
 * Records the cache key an entry is bound to, with its revision.
 */
package app.download

import app.cache2.TorrentCacheKey

public data class Binding(
  val id: String,
  val key: TorrentCacheKey,
  val revision: Long,
)
