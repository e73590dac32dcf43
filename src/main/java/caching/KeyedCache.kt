/*
 * A cache of values by key: getOrCompute gives the value cached for the key, or computes it with
 * the loader and keeps it.
 */
package caching

interface KeyedCache {
    fun getOrCompute(key: Any, loader: () -> Any?): Any?
}
