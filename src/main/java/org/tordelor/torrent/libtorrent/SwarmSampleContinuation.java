/*
 * Resumes TorrentSession4.runSwarmSample. It stores the outcome in result and sets the top bit of
 * resumeLabel2, not resumeLabel, before calling runSwarmSample on the owner with itself as the
 * continuation. The long and snapshot fields are left for that method to fill.
 */
package org.tordelor.torrent.libtorrent;

public final class SwarmSampleContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long downloaded;
    public long failed;
    public SwarmSnapshot peers;
    public long rate;
    public TorrentSession service;
    public long uploaded;

    public final TorrentSession owner;
    public long redundant;
    public int resumeLabel;
    public int resumeLabel2;
    public Object result;
    public app.background.StatusSnapshot torrent;

    public SwarmSampleContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.resumeLabel2 |= Integer.MIN_VALUE;
        return this.owner.runSwarmSample(this);
    }
}
