/*
 * Exposes Int addition as a static field usable as a function value.
 */
package org.tordelor.torrent.libtorrent

/** `Int.plus` as a two-argument function. */
object IntPlusFunction {
    @JvmField val ADD_INT: (Int, Int) -> Int = Int::plus
}
