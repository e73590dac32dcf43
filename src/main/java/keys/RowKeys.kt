/*
 * The string key of one torrent_cache row inside an eviction pass: its root and its info hash.
 * EvictionJob pins, skips and matches rows by it.
 */
package keys

fun rowKey(rootId: String, infoHash: String): String = "$rootId/$infoHash"
