/*
 * Which files of a torrent a stream session has selected; TorrentSession keeps the last one
 * (selectionState) and StreamSession.selection() hands it out.
 */
package pieces

interface FileSelection
