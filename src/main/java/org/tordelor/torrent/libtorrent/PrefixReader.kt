/*
 * The reader of a file's downloaded head that PrefixProber and RequestQueue hand to the head
 * probe (BoxParser) together with the available byte count and the file size.
 */
package org.tordelor.torrent.libtorrent

interface PrefixReader {
    /** Up to [length] bytes of the file from [offset]; fewer, or none, where the downloaded head ends. */
    fun readHead(offset: Long, length: Int): ByteArray
}
