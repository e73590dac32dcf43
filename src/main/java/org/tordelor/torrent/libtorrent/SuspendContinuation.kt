/*
 * Keeps writeBlocks' intermediate values in fields across suspensions, so that
 * PieceWriter.writeBlocks can pick them up again when it is resumed. writeBlocks is the compiled
 * name of PieceWriter.writeReadyPieces, which invokeSuspend re-enters through its reference.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")
package org.tordelor.torrent.libtorrent

import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// State-machine continuation for writeBlocks.
private class WriteBlocksContinuation(
    private val owner: PieceWriter,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var source: PieceWriter? = null
    var pieceList: List<Int>? = null
    var pieces: List<Int>? = null
    var first: Any? = null
    var second: Any? = null
    var cursor: kotlin.jvm.internal.Ref.LongRef? = null
    var partial: Any? = null
    var queued: ArrayList<Int>? = null
    var offset: Long = 0L
    private var resumeValue: Any? = null
    private var signalBits: Int = 0

    /**
     * On resumption it stores the result, sets the sign bit of signalBits and calls
     * owner.writeBlocks again with null and zero arguments, passing itself as the continuation.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        resumeValue = result
        signalBits = signalBits or Int.MIN_VALUE
        return (owner::writeReadyPieces as (List<Int>?, List<Int>?, Long, Continuation<Any?>) -> Any?)(null, null, 0L, this)
    }
}
