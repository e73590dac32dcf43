/*
 * Launches a single coroutine job for its LibTorrentSession owner, holding the object's monitor so
 * that concurrent calls cannot both launch.
 */
package org.tordelor.torrent.libtorrent;

import app.tvdetails.SessionCoroutine;

public final class CheckJob {
    public boolean started;
    public kotlinx.coroutines.Job job;
    public volatile boolean cancelled;
    public final LibTorrentSession owner;

    public CheckJob(LibTorrentSession owner) {
        this.owner = owner;
    }

    public final synchronized void start() {
        if (this.job != null) {
            return;
        }

        // This branch is taken when start already ran but no job was stored.
        if (this.started) {
            kotlinx.coroutines.JobKt.Job(null).complete();
            return;
        }

        this.started = true;
        this.cancelled = true;
        // Takes one from the owner's active request counter and throws IllegalStateException if it
        // drops below zero; started is already true, so a later call will not retry.
        if (this.owner.getActiveRequests().decrementAndGet() < 0) {
            throw new IllegalStateException("Check failed.");
        }

        this.owner.refreshUpdateJob();
        this.job = kotlinx.coroutines.BuildersKt.launch(this.owner
                .getScope(),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                kotlinx.coroutines.CoroutineStart.DEFAULT,
                new SessionCoroutine(this.owner, this, null, 19));
        // Registers a completion callback on the launched job that receives this instance: the
        // finished job is let go, and started keeps a later start from launching again.
        this.job.invokeOnCompletion(cause -> {
            synchronized (this) {
                this.job = null;
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
