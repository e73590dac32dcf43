package org.tordelor.torrent.libtorrent

import java.io.File
import app.cache3.FileLayout

/** A file of a pack: its index, its piece layout and its path. */
data class PackFile(val index: Int, val layout: FileLayout, val path: File)
