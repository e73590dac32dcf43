/*
 * A ByteSink whose behaviour depends on kind. Kind 0 wraps another sink and reports each
 * IOException from it to the error callback, after which writes are discarded. Kind 1 writes
 * straight into an ExchangeCodec's sink behind its own DelegatingTimeout. Closing kind 1 detaches
 * that timeout and sets the codec's state to 3, and later writes throw. The owner and target
 * fields change type with kind, so every cast must match the constructor that was used.
 */
package app.storage;

import checks.Preconditions;

import collections.ErrorCallback;

import http.ExchangeCodec;

import streams.ByteSink;
import streams.DataBuffer;
import streams.DelegatingTimeout;
import streams.IoTimeout;

import java.io.IOException;

public final class FaultTolerantSink implements ByteSink {
    public final Object owner;
    public final Object target;
    public boolean closed;
    /**
     * 0 means the callback-wrapping sink and 1 the codec-backed sink; every method switches on
     * this value.
     */
    public final int kind;

    public FaultTolerantSink(ByteSink sink, ErrorCallback onError) {
        this.kind = 0;
        this.target = sink;
        this.owner = onError;
    }

    public FaultTolerantSink(ExchangeCodec codec) {
        this.kind = 1;
        this.owner = codec;
        this.target = new DelegatingTimeout(codec.sink.timeout());
    }

    @Override
    public final void write(DataBuffer buffer, long j) {
        switch (this.kind) {
            case 0:
                if (this.closed) {
                    // After a failure the bytes are still skipped from the buffer, so the caller's
                    // buffer drains as if they were written.
                    buffer.skip(j);
                } else {
                    try {
                        // lets the IOException catch compile although the sink declares none
                        if (false) {
                            throw (IOException) null;
                        }
                        ((ByteSink) this.target).write(buffer, j);
                    } catch (IOException e) {
                        // closed is set before the callback runs, so writes that come later are
                        // dropped rather than retried.
                        this.closed = true;
                        ((ErrorCallback) this.owner).invoke(e);
                    }
                }
                return;
            default:
                if (this.closed) {
                    throw new IllegalStateException("closed");
                }
                // Rejects a count that the buffer's size can't cover before any byte reaches the
                // codec sink.
                Preconditions.checkOffsetAndCount(buffer.size, 0L, j);
                ((ExchangeCodec) this.owner).sink.write(buffer, j);
                return;
        }
    }

    @Override
    public final void close() {
        switch (this.kind) {
            case 0:
                // Kind 0 close doesn't check closed, so it still reaches the wrapped sink after an
                // earlier write failure.
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    ((ByteSink) this.target).close();
                } catch (IOException e) {
                    this.closed = true;
                    ((ErrorCallback) this.owner).invoke(e);
                }
                return;
            default:
                ExchangeCodec codec = (ExchangeCodec) this.owner;
                // The old delegate is read, replaced with IoTimeout.NONE, then cleared. This
                // sink's timeout stops forwarding, and the codec's timeout loses its deadline and
                // timeout.
                if (!this.closed) {
                    this.closed = true;
                    DelegatingTimeout timeout = (DelegatingTimeout) this.target;
                    IoTimeout detached = timeout.delegate;
                    timeout.delegate = IoTimeout.NONE;
                    detached.clearDeadline();
                    detached.clearTimeout();
                    codec.state = 3;
                }
                return;
        }
    }

    @Override
    public final IoTimeout timeout() {
        switch (this.kind) {
            case 0:
                return ((ByteSink) this.target).timeout();
            default:
                return (DelegatingTimeout) this.target;
        }
    }

    @Override
    public final void flush() {
        switch (this.kind) {
            case 0:
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    ((ByteSink) this.target).flush();
                } catch (IOException e) {
                    this.closed = true;
                    ((ErrorCallback) this.owner).invoke(e);
                }
                return;
            default:
                // A flush after close is ignored for kind 1, whereas a write after close throws.
                if (!this.closed) {
                    ((ExchangeCodec) this.owner).sink.flush();
                }
                return;
        }
    }
}
