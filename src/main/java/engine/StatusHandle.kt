/*
 * A torrent status fetched from libtorrent, with its native torrent_status, which the stream
 * session reads the flushed pieces from and deletes afterwards.
 */
package engine

import org.libtorrent4j.swig.torrent_status

interface StatusHandle {
    fun swig(): torrent_status
}
