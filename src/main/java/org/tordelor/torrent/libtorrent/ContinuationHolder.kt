/*
 * Holds the passed completion in a public JVM field for direct access.
 */
package org.tordelor.torrent.libtorrent

class ContinuationHolder(completion: ca.p_2) {
    @JvmField
    val completion: ca.g0_2 = completion
}
