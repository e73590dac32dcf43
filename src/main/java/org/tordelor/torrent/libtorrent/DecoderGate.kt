/*
 * The flag a stream session raises when the player takes over decoding (the handover): compact()
 * sets b under the gate's own monitor before it completes the handover. The build recorded this
 * class under a misfiled media3 ffmpeg name; TorrentSession imports it under that name, d_2.
 */
package org.tordelor.torrent.libtorrent

class DecoderGate {
    /** True once the player has taken the stream over. */
    @Volatile var b: Boolean = false
}
