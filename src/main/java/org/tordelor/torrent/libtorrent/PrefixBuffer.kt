/*
 * Buffer of a file's first bytes in a TorrentSession (field prefixBuffer); no use of its members
 * survived.
 */
package org.tordelor.torrent.libtorrent

class PrefixBuffer
