/*
 * Adapts a Kotlin function of (key, value) to the BiFunction that ConcurrentHashMap.computeIfPresent
 * takes. setPunchState passes it an EntryUpdate; kind tags the call site as in the other merged
 * lambdas.
 */
package org.tordelor.torrent.libtorrent

class ComputeAdapter(
    val fn: (Any, Any) -> Any?,
    val kind: Int,
) : java.util.function.BiFunction<Any, Any, Any?> {
    override fun apply(key: Any, value: Any): Any? = fn(key, value)
}
