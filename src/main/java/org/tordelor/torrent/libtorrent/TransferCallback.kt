/*
 * A yes/no check on one piece index. SwitchLambda (kind 0) joins two of them with "or", so the
 * second is asked only when the first says no; a read coroutine keeps one as its budget check.
 */
package org.tordelor.torrent.libtorrent

fun interface TransferCallback {
    operator fun invoke(piece: Int): Boolean
}
