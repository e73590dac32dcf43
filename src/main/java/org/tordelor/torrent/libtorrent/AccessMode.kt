/*
 * What a claim on a range of pieces is taken for: reading the pieces back to the player, or
 * writing them into storage. The stream's reads claim with Read.
 */
package org.tordelor.torrent.libtorrent

enum class AccessMode {
    Read,
    Write,
}
