/*
 * Int addition as a reusable function object, shared through PLUS.
 */
package org.tordelor.torrent.libtorrent

class IntPlus : (Int, Int) -> Int {
    override fun invoke(
        acc: Int,
        x: Int,
    ): Int = acc + x

    companion object {
        val PLUS = IntPlus()
    }
}
