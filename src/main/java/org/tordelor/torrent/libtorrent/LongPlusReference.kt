/*
 * Adds two boxed numbers as Long values and returns the boxed sum; LONG_PLUS is one shared
 * instance.
 */
package org.tordelor.torrent.libtorrent

/** Ссылка на Long::plus в виде Function2. */
class LongPlusReference : kotlin.jvm.internal.FunctionReferenceImpl(
    2, Long::class.java, "plus", "plus(J)J", 0,
), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val first = (p1 as Number).toLong()
        return (p2 as Number).toLong() + first
    }

    companion object {
        @JvmField
        val LONG_PLUS = LongPlusReference()
    }
}
