/*
 * Where one file lies among a torrent's pieces: piece length, the file's offset in the torrent and
 * its size. AddTorrentTask builds it from (piece_length, file_offset, size) and the stream session
 * hands its pieceLayout, an app.cache3.FileLayout, out as it: this is that class.
 */
package pieces

typealias PieceLayout = app.cache3.FileLayout
