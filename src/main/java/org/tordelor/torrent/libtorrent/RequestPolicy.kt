/*
 * Whether a piece requester may have its pieces requested: OneArgLambda's request predicate asks
 * the policy first and only then looks the piece up in the requester's list.
 */
package org.tordelor.torrent.libtorrent

/** Someone asking the engine for pieces. */
interface PieceRequester

fun interface RequestPolicy {
    fun accepts(requester: PieceRequester): Boolean
}
