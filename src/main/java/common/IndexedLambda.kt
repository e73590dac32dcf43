/*
 * The key test that FileRegistry's purge runs (kind 22 of the merged one-argument lambdas): true
 * for a key equal to the captured one but not the same object, so that stale copies of a key go
 * and the key itself stays.
 */
package common

class IndexedLambda(val kind: Int, val key: Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = p1 == key && p1 !== key
}
