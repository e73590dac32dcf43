/*
 * The write barrier a TorrentSession creates lazily and hands out from writeBarrier(): busy
 * while writes are in flight, and the session's idle callback fires only once it is not.
 */
package org.tordelor.torrent.libtorrent

interface WriteBarrier {
    fun isBusy(): Boolean
}
