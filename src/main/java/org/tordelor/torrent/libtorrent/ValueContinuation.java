/*
 * Resumes ReceiptStore.awaitReady: it stores the value, sets bit 31 of state and calls awaitReady
 * again with this object.
 */
package org.tordelor.torrent.libtorrent;

public final class ValueContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object value;
    public int state;
    public final ReceiptStore source;

    public ValueContinuation(ReceiptStore receiptStore, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.source = receiptStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.source.awaitSnapshot(this);
    }
}
