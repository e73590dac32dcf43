/*
 * What a claim on a range of pieces is taken for. The stream's reads claim the piece they wait for
 * with Read, so the claimed pieces stay in storage until the read is done.
 */
package org.tordelor.torrent.libtorrent

enum class AccessMode {
    Read,
}
