/*
 * Keeps the iterator of a suspended IteratorOwner.continueIteration call; on resumption it records
 * the result, sets the sign bit of resumeState and calls continueIteration again with itself.
 */
package org.tordelor.torrent.libtorrent;

import iteration.IteratorOwner;
import java.util.Iterator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IteratorResumeContinuation extends ContinuationImpl {
    public Iterator iterator;
    public Object result;
    public int resumeState;
    public final IteratorOwner owner;

    public IteratorResumeContinuation(IteratorOwner owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.continueIteration(this);
    }
}
