/*
 * The action a PieceDownloader run ends with (DownloadState.finish): it writes the baseline piece
 * priorities back through the controller, undoing the raised batch priorities.
 */
package org.tordelor.torrent.libtorrent

class FinishAction(private val controller: PieceController) : (IntArray) -> Unit {
    override fun invoke(baseline: IntArray) {
        controller.prioritizePieces(baseline)
    }
}
