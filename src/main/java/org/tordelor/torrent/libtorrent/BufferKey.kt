/*
 * Key under which a session's stream buffer is known to its buffer listener.
 */
package org.tordelor.torrent.libtorrent

data class BufferKey(val id: String)
