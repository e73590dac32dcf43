/*
 * A file open in the torrent: its index, piece layout and data file. TorrentSession gets its
 * siblings as OpenFiles and adds its own for punching.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout

data class OpenFile(val fileIndex: Int, val layout: FileLayout, val dataFile: java.io.File)
