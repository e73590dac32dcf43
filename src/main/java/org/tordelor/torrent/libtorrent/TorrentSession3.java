/*
 * Holds the state of one session: the settings and config passed in, a context taken from that
 * config, and a scope, queue, counter and pending list that each instance creates for itself. It
 * also holds two volatile status flags and a listener that can be replaced. Only the flags, scope,
 * context and listener have accessors, and all fields are also public.
 */
package org.tordelor.torrent.libtorrent;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class TorrentSession3 {
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads without
     * locking.
     */
    public volatile boolean isCancelled;
    public volatile boolean isFinished;

    public app.background.TorrentHandle listener;

    public final app.background.MagnetLink settings;

    public final TorrentState2 config;

    public final SessionContext context;

    public final kotlinx.coroutines.CompletableJob scope;

    public final kotlinx.coroutines.sync.Mutex queue;

    public final AtomicInteger activeCount;

    public CloseRetryHandler session;

    public final ArrayList pending;

    public TorrentSession3(app.background.MagnetLink magnetLink, TorrentState2 config) {
        this.settings = magnetLink;
        this.config = config;
        // This is the same object as config.peerState, not a copy, so getContext and the config
        // share one context.
        this.context = config.getPeerState();
        this.scope = kotlinx.coroutines.JobKt.Job((kotlinx.coroutines.Job) null);
        this.queue = kotlinx.coroutines.sync.MutexKt.Mutex(false);
        this.activeCount = new AtomicInteger(0);
        this.pending = new ArrayList();
    }

    public final kotlinx.coroutines.CompletableJob getScope() {
        return this.scope;
    }

    public final boolean isCancelled() {
        return this.isCancelled;
    }

    public final boolean isFinished() {
        return this.isFinished;
    }

    public final SessionContext getContext() {
        return this.context;
    }

    public final void setListener(app.background.TorrentHandle torrentHandle) {
        this.listener = torrentHandle;
    }
}
