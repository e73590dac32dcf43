/*
 * Counts pieces for one file of the torrent, named by the file's ordinal; each TorrentSession
 * makes one for its file when it opens.
 */
package policy

class PieceCounter(val fileOrdinal: Int)
