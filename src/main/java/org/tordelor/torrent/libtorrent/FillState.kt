/*
 * State of a fill buffer. onBufferFinishing moves Filling to Finishing.
 */
package org.tordelor.torrent.libtorrent

enum class FillState {
    Filling,
    Finishing,
}
