/*
 * One file of a torrent as the resume check sees it: its absolute path on disk and where it lies
 * among the torrent's pieces.
 */
package pieces

data class FileSpan(
    val path: String,
    val layout: PieceLayout,
)
