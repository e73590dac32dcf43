/*
 * Sizes of files on disk; the stream session sums its segment files with it (null when a file is
 * not there).
 */
package cache

import java.io.File

interface FileSizes {
    fun sizeOf(file: File): Long?
}
