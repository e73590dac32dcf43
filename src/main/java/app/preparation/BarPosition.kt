/*
 * Where a buffer window stands on a progress bar: the start of the window's kept band (its
 * keep-from piece) taken as a position in the file, divided by the file's length and scaled to
 * a bar of the given width. DispatchBiFunction rates window plans with it.
 */
package app.preparation

import app.cache3.Window2

/**
 * The bar position, 0..[horizon], of [window]'s keep-from piece within its file. For example, a
 * band starting 250 MB into a 1000 MB file on a bar of 2000 gives 500.
 */
internal fun computeBarPosition(window: Window2, horizon: Int): Long {
    val layout = window.layout
    val position = layout.pieceStartInFile(window.keepFromPiece).coerceIn(0L, layout.fileLengthBytes)
    return position * horizon / layout.fileLengthBytes
}
