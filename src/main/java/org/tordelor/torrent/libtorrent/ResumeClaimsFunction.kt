/*
 * Wraps resumeClaims as a Function1 object so it can be passed where a function value is expected.
 */
package org.tordelor.torrent.libtorrent

class ResumeClaimsFunction : Function1<ByteArray, Any?> {

    override fun invoke(data: ByteArray): Any? = resumeClaims(data)

    companion object {
        // the arity of this function value; PairHolder reads it when it is built
        const val DEFAULT_ARITY = 1
    }
}
