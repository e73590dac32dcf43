/*
 * Carries the suspended state for session.checkSpaceGuard and re-enters that function with the
 * stored result each time it is resumed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package org.tordelor.torrent.libtorrent

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

class SpaceGuardContinuation(
    val session: TorrentSession,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var torrentRef: TorrentSession? = null

    var coroutineState: Ref.ObjectRef<Any?>? = null

    var result: Any? = null

    var resumeLabel: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of resumeLabel and keeps its low bits, so the label that
        // checkSpaceGuard sees is negative.
        this.resumeLabel = resumeLabel or Int.MIN_VALUE
        return session.checkSpaceGuard(this)
    }
}
