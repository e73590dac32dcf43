/*
 * Keeps a value, a check job and a lock for a suspended LibTorrentSession.awaitResumeReady call;
 * on resumption it records the result, sets the sign bit of resumeState and re-enters
 * awaitResumeReady with null and itself.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProbeResumeContinuation extends ContinuationImpl {
    public Object value;
    public CheckJob job;
    public kotlinx.coroutines.sync.Mutex lock;
    public Object result;
    public int resumeState;
    public final LibTorrentSession owner;

    public ProbeResumeContinuation(LibTorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.awaitResumeReady(null, this);
    }
}
