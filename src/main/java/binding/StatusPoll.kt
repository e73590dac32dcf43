/*
 * One status poll of a torrent: the native torrent_status it fetched, from which the stream
 * session reads the flushed pieces when it logs the leftover queue.
 */
package binding

import org.libtorrent4j.swig.torrent_status

interface StatusPoll {
    val status: torrent_status
}
