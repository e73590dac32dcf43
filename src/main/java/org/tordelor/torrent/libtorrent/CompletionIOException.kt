/*
 * An IOException that carries the Completion the failed I/O belonged to.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred
import java.io.IOException

class CompletionIOException(
    val completion: CompletableDeferred<Unit>,
) : IOException()
