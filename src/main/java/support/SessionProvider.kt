/*
 * Hands out the process's LibTorrentSession to code that must not hold it from construction on
 * (LibTorrentSession builds its own as SessionProvider { this }).
 */
package support

import org.tordelor.torrent.libtorrent.LibTorrentSession

fun interface SessionProvider {
    fun get(): LibTorrentSession
}
