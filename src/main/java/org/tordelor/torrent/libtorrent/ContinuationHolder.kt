/*
 * Holds the passed completion in a public JVM field for direct access.
 */
package org.tordelor.torrent.libtorrent

class ContinuationHolder(completion: kotlinx.coroutines.CompletableDeferred<*>) {
    @JvmField
    val completion: kotlinx.coroutines.CompletableDeferred<*> = completion
}
