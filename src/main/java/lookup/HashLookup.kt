/*
 * Finds the info hashes (40 or 64 hex digits) written inside a key, such as the active key an
 * eviction pass is given, so the torrents it names are never chosen as victims.
 */
package lookup

private val INFO_HASH = Regex("[a-f0-9]{64}|[a-f0-9]{40}")

fun hashesIn(key: String): Set<String> = INFO_HASH.findAll(key).map { it.value }.toSet()
