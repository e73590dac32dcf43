/*
 * An IOException for a body that arrived whole but could not be read as what was asked for.
 * RetryingDownloader never retries it: asking again would bring the same bytes.
 */
package org.tordelor.torrent.libtorrent

import java.io.IOException

class ParseFailure(message: String?, cause: Throwable? = null) : IOException(message, cause)
