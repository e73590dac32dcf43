/*
 * The attempt state RetryingDownloader.download shares with its retry loop: the number of the
 * attempt under way (code, from 1) and the last IOException one of them ended with (error), so
 * that a download whose time budget runs out can still say which attempt failed and why.
 */
package org.tordelor.torrent.libtorrent

import java.io.IOException

class IoFailure {
    var code: Int = 0
    var error: IOException? = null
}
