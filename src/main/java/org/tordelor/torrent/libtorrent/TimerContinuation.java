/*
 * Saved frame for PieceController.runTimer: owner keeps a local across suspension, and
 * invokeSuspend stores the resumed value and calls runTimer again on the same controller with this
 * frame.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimerContinuation
extends ContinuationImpl {
    public PieceController owner;
    public Object result;
    public int label;
    public final PieceController timer;

    public TimerContinuation(PieceController pieceController, ContinuationImpl completion) {
        super(completion);
        this.timer = pieceController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.timer.invoke(0L, this);
    }
}
