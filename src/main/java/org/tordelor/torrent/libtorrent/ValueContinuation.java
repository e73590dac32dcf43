/*
 * Resumes ReceiptStore.awaitReady: it stores the value, sets bit 31 of state and calls awaitReady
 * again with this object.
 */
package org.tordelor.torrent.libtorrent;

public final class ValueContinuation extends j9.c_2 {
    public Object value;
    public int state;
    public final ReceiptStore source;

    public ValueContinuation(ReceiptStore receiptStore, j9.c_2 continuation) {
        super(continuation);
        this.source = receiptStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return this.source.awaitReady(this);
    }
}
