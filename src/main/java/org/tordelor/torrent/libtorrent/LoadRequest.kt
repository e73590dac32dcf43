/*
 * What the file cache's loader is asked to fetch: a byte range of one file.
 */
package org.tordelor.torrent.libtorrent

import java.io.File

data class LoadRequest(val file: File, val offset: Long, val length: Int)
