/*
 * Builds the verifier a PairHolder caches (ReceiverInvoker2 kind 1): a function that tells whether
 * the bytes it is given are the bytes the verifier was built from. Built from no bytes it accepts
 * nothing.
 */
package org.tordelor.torrent.libtorrent

object BytesFunctions {
    fun create(bytes: ByteArray?): (Any?) -> Boolean = { candidate ->
        bytes != null && candidate is ByteArray && bytes.contentEquals(candidate)
    }
}
