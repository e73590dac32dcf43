/*
 * Presents a one-argument Kotlin function that answers a Boolean as a java.util.function.Predicate,
 * for the collection calls that take one (removeIf). The kind is the variant of the call site that
 * built it; every variant tests the same way.
 */
package org.tordelor.torrent.libtorrent

import java.util.function.Predicate

class PredicateLambda(
    private val test: (Any?) -> Any?,
    val kind: Int,
) : Predicate<Any?> {
    override fun test(t: Any?): Boolean = test.invoke(t) as Boolean
}
