/*
 * Saved frame for the static RequestThrottle.processQueue. Its fields hold the JobScope target, a
 * GenericHolder lease and a Work spec across suspension, and invokeSuspend re-enters processQueue
 * for throttle with this frame.
 */
package org.tordelor.torrent.libtorrent;

import app.render.GenericHolder;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetupContinuation
extends ContinuationImpl {
    public RequestThrottle owner;
    public JobScope target;
    public GenericHolder lease;
    public Work spec;
    public Object result;
    public int label;
    public final RequestThrottle throttle;

    public SetupContinuation(RequestThrottle throttle, ContinuationImpl completion) {
        this.throttle = throttle;
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return RequestThrottle.processQueue(this.throttle, null, this);
    }
}
