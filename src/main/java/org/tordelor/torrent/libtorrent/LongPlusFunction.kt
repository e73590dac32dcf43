/*
 * Reusable Long addition function, shared through PLUS; overflow wraps like ordinary Long
 * addition.
 */
package org.tordelor.torrent.libtorrent

class LongPlusFunction : (Long, Long) -> Long {
    override fun invoke(a: Long, b: Long): Long = b + a
    companion object { val PLUS = LongPlusFunction() }
}
