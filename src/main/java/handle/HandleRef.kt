/*
 * A reference to the native torrent handle of a stream session, which may go invalid; the
 * session clears the handle's piece deadlines through it while it is valid.
 */
package handle

import org.libtorrent4j.swig.torrent_handle

interface HandleRef {
    val handle: torrent_handle

    fun isValid(): Boolean
}
