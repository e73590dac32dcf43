/*
 * Saved frame for PieceController.awaitTimer: invokeSuspend records the resumed value, flags label
 * and calls awaitTimer again on the same controller with this frame, so the wait continues where
 * it suspended.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimerWaitContinuation
extends ContinuationImpl {
    public Object result;
    public int label;
    public final PieceController timer;

    public TimerWaitContinuation(PieceController pieceController, ContinuationImpl completion) {
        super(completion);
        this.timer = pieceController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.timer.cachedBytes(0L, this);
    }
}
