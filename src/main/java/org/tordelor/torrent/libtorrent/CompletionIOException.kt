/*
 * An IOException that carries the Completion the failed I/O belonged to.
 */
package org.tordelor.torrent.libtorrent

import work.Completion
import java.io.IOException

class CompletionIOException(
    val completion: Completion,
) : IOException()
