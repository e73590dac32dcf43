/*
 * The piece the stream session is reading now, as PieceSource.currentRead answers it
 * (TorrentSession reads it off the head of its queue); NoPieceRead when there is none.
 */
package session

interface PieceRead
