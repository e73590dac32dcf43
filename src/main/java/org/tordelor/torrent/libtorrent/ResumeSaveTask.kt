/*
 * Saves resume data in one of two ways, chosen by the constructor used. For a torrent handle, it
 * asks the native libtorrent handle to write resume data. For a TorrentSession4, it launches a
 * coroutine on the session's cache manager scope. invoke casts the untyped subject back by
 * variant, so variant 0 always holds a TorrentHandle and variant 1 always holds a TorrentSession4.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import kotlinx.coroutines.launch
import org.libtorrent4j.swig.torrent_handle
import tasks.SuspendLambda4

class ResumeSaveTask private constructor(
    val subject: Any,
    val withFlags: Boolean,
    val variant: Int,
) : () -> Unit {

    constructor(handle: TorrentHandle, withFlags: Boolean) : this(
        subject = handle,
        withFlags = withFlags,
        variant = 0,
    )

    constructor(withFlags: Boolean, session: TorrentSession) : this(
        subject = session,
        withFlags = withFlags,
        variant = 1,
    )

    override fun invoke() {
        when (variant) {
            0 -> {
                val handle = subject as TorrentHandle
                // check throws IllegalStateException for an invalid handle, so no native call is
                // ever made on it.
                check(handle.isValid())
                val nativeHandle = handle.swig()
                if (withFlags) {
                    nativeHandle.save_resume_data(TorrentHandle.ONLY_IF_MODIFIED)
                } else {
                    nativeHandle.save_resume_data()
                }
            }
            else -> {
                val session = subject as TorrentSession
                val cacheActivation = session.cacheActivation
                val infoHash = session.infoHash
                val cacheManager = session.cacheManager
                if (withFlags) {
                    cacheManager.scope.launch(
                        block = CircuitBreakerLaunch(cacheManager, infoHash, cacheActivation, null, 13),
                    )
                } else {
                    // The job is added to pending before invokeOnCompletion is registered, so even
                    // a job that has already finished still gets its DoIndex handler run after the
                    // add.
                    val owner = cacheManager.scope
                    val block = DebugOnly(cacheManager, infoHash, cacheActivation, null, 5)
                    val wrapped = SuspendLambda4(27, null, block)
                    val job = owner.launch(block = wrapped)
                    // the job stays tracked until it completes
                    cacheManager.pending.add(job)
                    job.invokeOnCompletion(DoIndex(cacheManager, 5, job))
                }
            }
        }
    }
}
