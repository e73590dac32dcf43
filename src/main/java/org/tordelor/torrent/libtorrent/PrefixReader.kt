/*
 * The reader of a file's downloaded head that PrefixProber and RequestQueue hand to the head
 * probe (BoxParser) together with the available byte count and the file size.
 */
package org.tordelor.torrent.libtorrent

interface PrefixReader
