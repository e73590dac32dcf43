/*
 * The PieceRead TorrentSession.currentRead gives when the queue is empty, the read came back null
 * or the queue head moved while it was read.
 */
package session

object NoPieceRead : PieceRead
